/*
 * Shows an alert telling the user the NFIQ score was low. Its single OK button restarts the
 * capture flow through RestartOnyx with the host activity, then closes the dialog.
 */
package com.talretor.onyx.fingerwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talretor.onyx.enroll.util.RestartOnyx;
import com.talretor.onyx.onyx_enroll_wizard.R;

public class LowNFIQScoreDialogFragment extends DialogFragment {

    /**
     * Captured when the dialog is created, so the click listener can hand that same activity to
     * the restart.
     */
    Activity mActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        mActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getResources().getString(R.string.fragment_dialog_low_nfiq_title))
                .setMessage(getResources().getString(R.string.fragment_dialog_low_nfiq_message))
                .setPositiveButton(getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // mActivity is used here rather than getActivity(), so the restart
                                // gets the activity that was saved when the dialog was created,
                                // and only then is the dialog dismissed.
                                RestartOnyx.restartOnyx(mActivity);
                                dismiss();
                            }
                        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
