/*
 * Builds the confirmation dialog shown after a successful enrollment. Its single Continue button
 * marks the lock state unlocked and starts EnableCaptureHomeKeyActivity. It then looks up the
 * wizard's EnrollStep5 fragment by tag and calls done() on it so the wizard moves on.
 */
package com.talretor.iceunlock.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.talretor.iceunlock.EnableCaptureHomeKeyActivity;
import com.talretor.iceunlock.EnumLockState;
import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.onyx.wizardroid.WizardFlow;
import com.talretor.onyx.wizardroid.WizardStep;
import com.talretor.iceunlock.wizardroid.enrollwizard.EnrollStep5;

public class EnrollSuccessDialogFragment extends DialogFragment {

    /**
     * Host activity, captured when the dialog is built so the button listener can still reach it
     * when clicked.
     */
    Activity mActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getResources().getString(R.string.dialog_success_title))
                .setMessage(getResources().getString(R.string.dialog_success_message))
                .setPositiveButton(
                        R.string.dialog_continue,
                        new DialogInterface.OnClickListener() {
                            // The lock state is written and the next activity started before the
                            // wizard step is completed.
                            public void onClick(DialogInterface dialog, int id) {

                                // Set lock state to unlocked
                                LockStateManager.getInstance().setFinishUnlockActivity(mActivity,
                                        EnumLockState.UNLOCKED);
                                // Open the EnableCaptureHomeKeyActivity
                                startActivity(new Intent(mActivity, EnableCaptureHomeKeyActivity.class));
                                // Finalize the wizard, then complete it
                                String currentStepTag = WizardFlow.getTagForWizardStep(4, EnrollStep5.class);
                                // The tag from getTagForWizardStep(4, EnrollStep5.class) must
                                // match the one the wizard used when it added that step. The
                                // lookup goes through this fragment's FragmentManager, so the step
                                // must be attached there.
                                WizardStep enrollStep5 = (WizardStep) getFragmentManager().findFragmentByTag(currentStepTag);
                                enrollStep5.done();
                            }
                        }
                );
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
