/*
 * Entered only after a successful hardware autofocus, it waits up to five frames for the fingertip
 * to be both stable and sharp enough. It then either moves to capturing or reports a focus failure
 * and goes back to tracking.
 */
package com.talretor.onyx.autocapture;

import android.util.Log;

import com.talretor.onyx.tracking.Fingertip;
import com.talretor.onyx.ui.reticles.Reticle;

public class FocusedState implements AutoCaptureState {
	private int frameCount = 0;
	private final int FOCUS_SETTLE_COUNT = 5;
	private final double FOCUS_THRESHOLD = 0.15;
	
	@Override
	public synchronized void nextPhase(AutoCaptureContext context, Fingertip fingertip) {
		++frameCount;
		boolean isStable = context.getStabilityDetector().isStable();
		Log.d(getClass().getSimpleName(), "Focused STATE " + isStable +
			" " + fingertip.getFocusMeasure() + " " + frameCount);
		// Checked before the frame limit, so a passing fifth frame still captures; e.g. focus 0.1
		// on frames 1 to 5 fails at frame 5.
		if (isStable && fingertip.getFocusMeasure() >= FOCUS_THRESHOLD) {
			context.getCameraController().getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.FOCUSED);
			context.getCameraController().stopOneShotAutoCapture();
			context.setState(new CapturingState());
		} else if (frameCount >= FOCUS_SETTLE_COUNT ) {
			context.getCameraController().getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.AUTOFOCUS_FAILED);
			context.sendAutoFocusFailure("Finger focus is too low.");
			context.setState(new TrackingState());
		}
	}
}
