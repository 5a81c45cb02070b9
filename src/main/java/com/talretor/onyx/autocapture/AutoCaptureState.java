/*
 * Contract for one auto-capture step; each frame runs the current state's nextPhase.
 */
package com.talretor.onyx.autocapture;

import com.talretor.onyx.tracking.Fingertip;

public interface AutoCaptureState {
	void nextPhase(AutoCaptureContext context, Fingertip fingertip);
}
