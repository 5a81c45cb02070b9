/*
 * Prompts for creating the backup PIN: Continue starts PINWizard as a new activity from the host,
 * and Cancel only dismisses. SetupPINDialogFragment extends this class without changes, so both
 * show this same dialog.
 */
package com.talretor.iceunlock.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.wizardroid.pinwizard.PINWizard;

/**
 * Offers to create the backup PIN. Continue opens the PINWizard.
 */
public class CreatePINDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_create_pin_title)
                .setMessage(R.string.dialog_create_pin_message)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The fragment's own startActivity is given an explicit Intent naming
                        // PINWizard, and the host activity is not finished, so it stays
                        // underneath.
                        startActivity(new Intent(getActivity(), PINWizard.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
