/*
 * A two-button prompt offering fingerprint enrollment. Continue hands the hosting activity to
 * StartEnrollWizard. Later has no listener, so it only dismisses the dialog and leaves enrollment
 * for another time.
 */
package com.talretor.iceunlock.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.StartEnrollWizard;

/**
 * Offers to enroll a fingerprint once a backup PIN exists. Continue opens the enroll wizard.
 */
public class BeginEnrollDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_begin_enroll_title)
                .setMessage(R.string.dialog_begin_enroll_message)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs on the click while the dialog is still attached, so getActivity()
                        // gives the host activity to start the wizard from.
                        StartEnrollWizard.startEnrollWizard(getActivity());
                    }
                })
                .setNegativeButton(R.string.dialog_later, null)
                .create();
    }
}
