package com.talretor.iceunlock.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.talretor.iceunlock.R;

/**
 * Tells the user that the device lacks a back camera or a flash.
 */
public class NoCameraOrNoFlashDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_no_camera_or_flash_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
