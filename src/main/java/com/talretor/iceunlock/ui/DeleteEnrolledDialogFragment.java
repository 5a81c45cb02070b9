package com.talretor.iceunlock.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.StartVerifyUnlock;

/**
 * Asks before deleting the enrolled fingerprint. OK sends the request through the verify screen
 * (or the PIN screen it hands over to), which deletes it once the user is confirmed.
 */
public class DeleteEnrolledDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.main_menu_delete_fingerprint)
                .setMessage(R.string.dialog_delete_enrolled_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StartVerifyUnlock.startVerifyUnlock(getActivity(), new Intent()
                                .putExtra(StartVerifyUnlock.DELETE_ENROLLED_FINGERPRINT, true)
                                .putExtra(StartVerifyUnlock.RESTART_ON_PAUSE, false));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
