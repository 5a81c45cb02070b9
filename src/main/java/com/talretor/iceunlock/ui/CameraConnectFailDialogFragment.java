/*
 * A one-button notice that the camera could not be opened. OK has no listener, so pressing it only
 * dismisses the dialog and leaves the host activity as it was.
 */
package com.talretor.iceunlock.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.talretor.iceunlock.R;

/**
 * Tells the user that the camera could not be opened.
 */
public class CameraConnectFailDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_camera_connect_fail_message_generic)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
