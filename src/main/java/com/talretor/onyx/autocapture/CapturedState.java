/*
 * Runs on the first frame after a capture: resets the reticle's focus indicator to idle and
 * returns to tracking.
 */
package com.talretor.onyx.autocapture;

import android.util.Log;

import com.talretor.onyx.tracking.Fingertip;
import com.talretor.onyx.ui.reticles.Reticle;

public class CapturedState implements AutoCaptureState {
	@Override
	public void nextPhase(AutoCaptureContext context, Fingertip fingertip) {
		Log.d(getClass().getSimpleName(), "Captured STATE");
		context.getCameraController().getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.IDLE);
		context.setState(new TrackingState());
	}
}
