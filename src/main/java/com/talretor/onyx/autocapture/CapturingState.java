/*
 * Triggers the fingerprint capture once, then hands over to CapturedState on the same frame.
 */
package com.talretor.onyx.autocapture;

import android.util.Log;

import com.talretor.onyx.tracking.Fingertip;

public class CapturingState implements AutoCaptureState {
	private boolean isTakingPicture = false;
	
	@Override
	public synchronized void nextPhase(AutoCaptureContext context, Fingertip fingertip) {
		Log.d(getClass().getSimpleName(), "Capturing STATE");
		
		// The flag keeps this instance from starting a second capture.
		if (!isTakingPicture) {
			isTakingPicture = true;
			context.getCameraController().captureFingerprint();
			context.setState(new CapturedState());
		}
	}
}
