/*
 * Keeps the latest Fingertip in an AtomicReference so threads can swap and read it; before any
 * set, get returns a default Fingertip, not null.
 */
package com.talretor.onyx.tracking;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Thread-safe holder for the most recent {@link Fingertip}.
 */
public class AtomicFingertip {

    private AtomicReference<Fingertip> fingerTipRef = new AtomicReference<Fingertip>();
    
    public AtomicFingertip() {
		fingerTipRef.set(new Fingertip());
	}
    
    public void set (Fingertip fingertip) {
    	fingerTipRef.set(fingertip);
    }
    
    public Fingertip get() {
    	return fingerTipRef.get();
    }
    
}
