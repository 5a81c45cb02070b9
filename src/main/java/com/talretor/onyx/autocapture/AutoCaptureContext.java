/*
 * Runs auto-capture as a state machine: each detected fingertip enters through onFingerDetected,
 * updates the stability detector, then goes to the current AutoCaptureState, which may replace
 * itself via setState. States run Tracking, Focusing, Focused, Capturing, Captured and back to
 * Tracking, and focus failures return to Tracking. Methods lock this context, so state changes
 * from the autofocus callback never interleave with a frame.
 */
package com.talretor.onyx.autocapture;

import com.talretor.onyx.tracking.FingerDetectedCallback;
import com.talretor.onyx.tracking.Fingertip;
import com.talretor.onyx.ui.CameraController;
import com.talretor.onyx.ui.OnyxFragment;

public class AutoCaptureContext implements FingerDetectedCallback {
	private AutoCaptureState currentState = new TrackingState();
	private StabilityDetector stabilityDetector = new StabilityDetector();
	private CameraController cameraController;
	
	public AutoCaptureContext(CameraController cameraController) {
		this.cameraController = cameraController;
	}
	
	public synchronized void setStabilityThreshold(long stabilityThreshold) {
		stabilityDetector.setStabilityThreshold(stabilityThreshold);
	}
	
	public synchronized void setState(AutoCaptureState currentState) {
		this.currentState = currentState;
	}
	
	public synchronized void nextPhase(Fingertip fingertip) {
		// Stability is updated first so the state sees this frame's timing.
		stabilityDetector.update(fingertip, cameraController.getReticle().getActiveRegion());
		currentState.nextPhase(this, fingertip);
	}
	
	public synchronized CameraController getCameraController() {
		return cameraController;
	}
	
	public synchronized void sendAutoFocusFailure(String message) {
		getCameraController().sendErrorNotification(OnyxFragment.ErrorCallback.Error.AUTOFOCUS_FAILURE, message, null);
	}
	
	public synchronized StabilityDetector getStabilityDetector() {
		return stabilityDetector;
	}
	
	@Override
	public synchronized void onFingerDetected(Fingertip fingertip) {
		nextPhase(fingertip);
	}
}
