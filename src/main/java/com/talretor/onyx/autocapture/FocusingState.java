/*
 * Starts one hardware autofocus on the first frame it sees and ignores later frames while it runs;
 * the camera's callback then moves to FocusedState on success, or reports failure and returns to
 * tracking.
 */
package com.talretor.onyx.autocapture;

import android.hardware.Camera;
import android.util.Log;

import com.talretor.onyx.tracking.Fingertip;
import com.talretor.onyx.ui.reticles.Reticle;

public class FocusingState implements AutoCaptureState {
	private boolean isFocusing = false;
	
	@Override
	public synchronized void nextPhase(final AutoCaptureContext context, Fingertip fingertip) {
		Log.d(getClass().getSimpleName(), "Focusing STATE");
		if (!isFocusing) {
			isFocusing = true;
			context.getCameraController().getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.FOCUSING);
			// The callback goes through context.setState, which locks the context, so it waits for
			// any frame in progress.
			context.getCameraController().autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean isSuccessfulAutoFocus, Camera camera) {
					if (isSuccessfulAutoFocus) {
						context.setState(new FocusedState());
					} else {
						context.getCameraController().getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.AUTOFOCUS_FAILED);
						context.sendAutoFocusFailure("Hardware auto-focus failed.");
						context.setState(new TrackingState());
					}
				}
			});
		}
	}
}
