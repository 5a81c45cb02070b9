/*
 * Waits until the fingertip is stable and the camera controller allows auto-capture, then starts
 * focusing; otherwise the state stays unchanged.
 */
package com.talretor.onyx.autocapture;

import android.util.Log;

import com.talretor.onyx.tracking.Fingertip;

public class TrackingState implements AutoCaptureState {
	@Override
	public synchronized void nextPhase(AutoCaptureContext context, Fingertip fingertip) {
		boolean autoCapture = context.getCameraController().shouldAutoCapture();
		boolean isStable = context.getStabilityDetector().isStable();
		Log.d(getClass().getSimpleName(), "Tracking STATE " + isStable + " " + autoCapture);
		if (isStable && autoCapture) {
			context.setState(new FocusingState());
		}
	}
}
