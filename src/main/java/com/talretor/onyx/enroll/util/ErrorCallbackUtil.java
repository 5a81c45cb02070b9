/*
 * Builds the error callback for an enrollment screen: each error type gets its own response, and
 * every error ends by stopping the spinner. Autofocus failures are counted across all callbacks
 * made by one ErrorCallbackUtil; after repeated failures it marks the metric or restarts, then may
 * verify reticle scale and finish the wizard step.
 */
package com.talretor.onyx.enroll.util;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.talretor.onyx.enroll.ui.FingerprintCaptureFailureDialogFragment;
import com.talretor.onyx.enroll.ui.LicensingFailureDialogFragment;
import com.talretor.onyx.onyx_enroll_wizard.R;
import com.talretor.onyx.ui.OnyxFragment;
import com.talretor.onyx.verify.EnrollmentScaleVerifier;
import com.talretor.onyx.wizardroid.Wizard;
import com.talretor.onyx.wizardroid.enrollwizard.EnrollWizard;

public class ErrorCallbackUtil {
	private static final String TAG = "ErrorCallbackUtil";
	private int numAutoFocusFailures = 0;
	
	public OnyxFragment.ErrorCallback getErrorCallback(final Activity activity, final Wizard wizard, final OnyxFragment onyxFragmentBuilder, 
			final EnrollmentMetric enrollmentMetric, final EnrollWizard enrollWizard, final EnrollmentMetric[] currentScaleEMArray) {
		OnyxFragment.ErrorCallback errorCallback = new OnyxFragment.ErrorCallback() {

			@Override
			public void onError(OnyxFragment.ErrorCallback.Error error, String errorMessage, Exception exc) {
				if (OnyxFragment.ErrorCallback.Error.AUTOFOCUS_FAILURE == error) {
					// The counter starts at 0 and gains 1 per failure, so this branch first runs
					// on the seventh failure and every sixth after, since the reset is followed by
					// the increment.
					if (5 < numAutoFocusFailures)
					{
						numAutoFocusFailures = 0;
						// With a metric, the capture is marked by a focus score of -1; without
						// one, RestartOnyx is called instead.
						if (enrollmentMetric != null) {
    						enrollmentMetric.setFocusScore(-1.0);
    					} else {
    						RestartOnyx.restartOnyx(activity);
    					}

    					Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.toast_autofocus_fail_generic), Toast.LENGTH_SHORT);
    					toast.setGravity(Gravity.TOP,0,-10);
    					toast.show();
	
    					if (wizard != null && wizard.getCurrentStep() != null) {
    						// The capture step count comes from the intent, 1 if absent; reticle
    						// scaling is verified only when the current position equals it.
    						final int numEnrollCaptureSteps = activity.getIntent().getIntExtra("num_enroll_capture_steps", 1);

    						if (enrollWizard != null && (wizard.getCurrentStepPosition() == numEnrollCaptureSteps)) {
    							// Verify reticle was scaled
    							EnrollmentScaleVerifier esa = new EnrollmentScaleVerifier(enrollWizard, wizard.getCurrentStepPosition());
    							esa.execute(new EnrollmentMetric[][]{currentScaleEMArray});
    						}
    						wizard.getCurrentStep().done();
    					}
					}
					++numAutoFocusFailures;
					// Every autofocus failure, including one that finishes the step, restarts
					// one-shot auto-capture and shows the reticle again.
					if (onyxFragmentBuilder != null) {
						onyxFragmentBuilder.startOneShotAutoCapture();
						onyxFragmentBuilder.setReticleVisibility(View.VISIBLE);
					}
				}
				
				// errorMessage must be non-null here; a message containing 5001 suppresses the
				// toast.
				if (OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE == error && !errorMessage.contains("5001")) {
					Toast tastyToast = Toast.makeText(activity, activity.getResources().getString(R.string.dialog_camera_connect_fail_message_generic), Toast.LENGTH_SHORT) ;
					tastyToast.setGravity(Gravity.TOP, 0, 0);
					tastyToast.show();
				}

				if (OnyxFragment.ErrorCallback.Error.LICENSING_FAILURE == error)
				{
					new LicensingFailureDialogFragment().show(activity.getFragmentManager(), TAG);
				}
				
				if (OnyxFragment.ErrorCallback.Error.FINGERPRINT_CAPTURE_FAILURE == error) {
					new FingerprintCaptureFailureDialogFragment().show(activity.getFragmentManager(), TAG);
					Log.e(TAG, "Exception: " + errorMessage);
					if (exc != null) {						
						Log.e(TAG, "Stack trace: " + exc);						
						exc.printStackTrace();
					}
				}
				StopSpinner.stopSpinner(activity);
			}
		};
		return errorCallback;
	}
}
