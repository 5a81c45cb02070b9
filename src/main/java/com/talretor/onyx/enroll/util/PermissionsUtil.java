/*
 * Requests runtime permissions for the camera, microphone and external storage on a given
 * activity, using one shared pattern. Each request method remembers the activity and returns at
 * once if the permission is already granted. If Android reports that a rationale should be shown,
 * it displays a ConfirmationDialog, whose OK button asks for the permission and whose Cancel
 * button finishes the activity. Otherwise it asks for the permission directly.
 * onRequestPermissionsResult turns a denied camera or microphone request into an ErrorDialog,
 * which finishes the activity when dismissed.
 */
package com.talretor.onyx.enroll.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talretor.onyx.onyx_enroll_wizard.R;

public class PermissionsUtil extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Set by each request method to the activity passed in. onRequestPermissionsResult reads it,
     * so a request must have been made first.
     */
    private Activity mActivity;

    /**
     * Request codes pass through the system or the ConfirmationDialog and are matched again in
     * onRequestPermissionsResult to tell the permissions apart.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_OVERLAY_PERMISSION = 2;
    private static final int REQUEST_MICROPHONE_PERMISSION = 3;
    private static final int REQUEST_WRITE_EXTERNAL_PERMISSION = 4;
    private static final int REQUEST_READ_EXTERNAL_PERMISSION = 5;


    /**
     * Every dialog here is shown under this one fragment tag.
     */
    private static final String FRAGMENT_DIALOG = "dialog";


    public PermissionsUtil() {
    }

    /**
     * Requests permission to use the camera.
     */
    public void requestCameraPermission(Activity activity) {
        mActivity = activity;
        // Granted already means there is nothing to ask, so no dialog or request occurs.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Do nothing because permissions are already granted.
            return;
        }
        // True when Android judges that the user should see an explanation first. The dialog then
        // makes the actual request only after the user presses OK.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.CAMERA)) {
            // The dialog is given the permission and request code as arguments, so its OK button
            // repeats this exact request.
            ConfirmationDialog.newInstance(mActivity.getResources().
            getString(R.string.request_camera_permission), Manifest.permission.CAMERA,
                    REQUEST_CAMERA_PERMISSION).show(mActivity.getFragmentManager(),
                    FRAGMENT_DIALOG);
        } else {
            // Without a rationale the system prompt is shown directly, with the camera request
            // code 1.
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }


    /**
     * Requests permission to write to external storage.
     */
    public void requestWriteExternalPermission(Activity activity) {
        // Follows the same three-way flow as the camera request, with WRITE_EXTERNAL_STORAGE and
        // request code 4.
        mActivity = activity;
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Do nothing because permissions are already granted.
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ConfirmationDialog.newInstance(
                    mActivity.getResources().
                            getString(R.string.request_write_external_permission),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXTERNAL_PERMISSION).
                            show(mActivity.getFragmentManager(),
                            FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_PERMISSION);
        }
    }

    /**
     * Requests permission to read from external storage.
     */
    public void requestReadExternalPermission(Activity activity) {
        // Follows the same flow with READ_EXTERNAL_STORAGE and request code 5.
        mActivity = activity;
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Do nothing because permissions are already granted.
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ConfirmationDialog.newInstance(
                    mActivity.getResources().
                            getString(R.string.request_read_external_permission),
                    Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_EXTERNAL_PERMISSION).
                            show(mActivity.getFragmentManager(), FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.
                            READ_EXTERNAL_STORAGE},
                    REQUEST_READ_EXTERNAL_PERMISSION);
        }
    }

    /**
     * Follows the same flow with RECORD_AUDIO and request code 3.
     */
    public void requestMicrophonePermission(Activity activity) {
        mActivity = activity;
        if (ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
            // Do nothing because permissions are already granted.
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity, Manifest.permission.RECORD_AUDIO)) {
            ConfirmationDialog.newInstance(
                    mActivity.getResources().
                            getString(R.string.request_microphone_permission),
                    Manifest.permission.RECORD_AUDIO, REQUEST_MICROPHONE_PERMISSION).show(
                                    mActivity.getFragmentManager(), FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(mActivity, new
                            String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_MICROPHONE_PERMISSION);
        }
    }

    /**
     * Only camera and microphone results are acted on, and only a denial produces a dialog.
     * Storage results cause no dialog here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Anything other than exactly one granted result counts as a denial, including an
            // empty array, which the system returns when the request is interrupted.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog.newInstance(mActivity.getResources().
                        getString(R.string.request_camera_permission)).
                        show(mActivity.getFragmentManager(),
                        FRAGMENT_DIALOG);
            }
        } else {
            // Every code other than the camera code, including the microphone code, is also passed
            // to the superclass before the microphone check below runs.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // This check is separate from the camera branch above, so it runs after the superclass
        // call for the microphone code 3.
        if (requestCode == REQUEST_MICROPHONE_PERMISSION) {
            if (grantResults.length != 1 || grantResults[0]
                    != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog.newInstance(mActivity.getResources().
                        getString(R.string.request_microphone_permission))
                        .show(mActivity.getFragmentManager(), FRAGMENT_DIALOG);
            }
        }
    }

    /**
     * Shows a confirmation dialog that explains a permission request.
     */
    public static class ConfirmationDialog extends DialogFragment {

        private final static String ARG_MESSAGE = "message";
        private final static String ARG_PERMISSION = "permission";
        private final static String ARG_REQUEST_CODE = "requestCode";

        /**
         * Message, permission and request code are stored in the fragment's arguments Bundle
         * rather than in fields, so they come back when the system re-creates the fragment.
         */
        public static ConfirmationDialog newInstance(String message, String permission, int requestCode) {
            ConfirmationDialog dialog = new ConfirmationDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_PERMISSION, permission);
            args.putInt(ARG_REQUEST_CODE, requestCode);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity is captured once when the dialog is built. Both buttons use it even
            // after the fragment is detached.
            final Activity activity = getActivity();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the permission and code from the arguments at click time and
                            // asks for that single permission on the captured activity.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{getArguments().getString(ARG_PERMISSION)},
                                    getArguments().getInt(ARG_REQUEST_CODE));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel means the user declined to grant the permission, so
                                    // the host activity is closed instead of continuing without
                                    // it.
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                    .create();
        }

    }

    /**
     * Shows an error message dialog.
     */
    public static class ErrorDialog extends DialogFragment {

        private final static String ARG_MESSAGE = "message";

        /**
         * Only the message is stored. The dialog has a single OK button.
         */
        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Pressing OK ends the host activity, because the flow cannot continue
                            // without the denied permission.
                            activity.finish();
                        }
                    })
                    .create();
        }

    }

}
