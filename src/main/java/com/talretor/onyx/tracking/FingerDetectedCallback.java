/*
 * Callback that receives each Fingertip result from finger detection.
 */
package com.talretor.onyx.tracking;

public interface FingerDetectedCallback {
	
	public void onFingerDetected(Fingertip fingertip);

}
