/*
 * Asks the user to confirm the existing backup PIN before enrolling again. Continue opens
 * PINConfirmActivity with two extras that screen reads: BEGIN_ENROLL_ACTIVITY set to true, so a
 * confirmed PIN leads on to enrollment, and RESTART_ON_PAUSE set to false. Cancel only dismisses.
 */
package com.talretor.iceunlock.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.talretor.iceunlock.PINConfirmActivity;
import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.StartVerifyUnlock;

/**
 * Enrolling again keeps the backup PIN: Continue asks for it, and the PIN screen then starts
 * the enroll wizard.
 */
public class ReUsePINDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is the one CreatePINDialogFragment uses, so the two dialogs differ only in
        // their message and in what Continue starts.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_create_pin_title)
                .setMessage(R.string.dialog_reuse_pin_message)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(getActivity(), PINConfirmActivity.class)
                                .putExtra(StartVerifyUnlock.BEGIN_ENROLL_ACTIVITY, true)
                                .putExtra(StartVerifyUnlock.RESTART_ON_PAUSE, false));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
