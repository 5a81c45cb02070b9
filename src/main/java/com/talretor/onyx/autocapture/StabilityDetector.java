/*
 * Measures how long the fingertip has stayed inside the reticle's active region; isStable compares
 * that time, in milliseconds, with a threshold of 1000 ms by default.
 */
package com.talretor.onyx.autocapture;

import android.graphics.RectF;

import com.talretor.onyx.tracking.Fingertip;

import org.opencv.core.Point;

public class StabilityDetector {
	private long startTime = 0;
	private long stabilityThreshold = 1000;
		
	public synchronized void update(Fingertip fingertip, RectF activeRegion) {
		if (isFingertipCentered(fingertip, activeRegion)) {
			if (startTime == 0) { // TODO revisit this; what about other ways in which the state is reset?
				startTime = System.nanoTime();
			}
		} else {
			// Leaving the region restarts the window, so elapsed time stays near zero until the
			// finger is held inside.
			startTime = System.nanoTime();
		}
	}
	
	private boolean isFingertipCentered(Fingertip fingertip, RectF activeRegion) {
		Point location = fingertip.getLocation();
		return location.x >= activeRegion.left &&
				location.x <= activeRegion.right &&
				location.y >= activeRegion.top &&
				location.y <= activeRegion.bottom;
	}
	
	public synchronized void setStabilityThreshold(long stabilityThreshold) {
		this.stabilityThreshold = stabilityThreshold;
	}
	
	public synchronized long getStabilityThreshold() {
		return stabilityThreshold;
	}
	
	public synchronized boolean isStable() {
		return getElapsedTime() >= stabilityThreshold;
	}
	
	private long getElapsedTime() {
		// nanoTime deltas divided by 1,000,000 give milliseconds; e.g. 1,200,000,000 ns since
		// entry gives 1200, stable at the default.
		return (System.nanoTime() - startTime) / 1000000;
	}
	
	public synchronized void reset() {
		startTime = System.nanoTime();
	}
}
