package com.talretor.iceunlock.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.StartEnrollWizard;

/**
 * Shown after the PIN unlocks a phone whose enrolled fingerprint is of an older template version:
 * Continue opens the enroll wizard, and the PIN screen finishes either way.
 */
public class TemplateUpgradedDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_template_upgraded_enroll_message)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StartEnrollWizard.startEnrollWizard(getActivity());
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.dialog_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                })
                .create();
    }
}
