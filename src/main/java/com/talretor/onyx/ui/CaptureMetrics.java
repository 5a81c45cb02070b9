package com.talretor.onyx.ui;

import com.talretor.onyx.NfiqMetrics;

/**
 * Describes the image quality metrics delivered with a captured fingerprint
 * image.
 */
public class CaptureMetrics {

    /** NIST Fingerprint Image Quality metrics */
    private NfiqMetrics nfiqMetrics = new NfiqMetrics();

    /** Focus quality measure */
    private double focusQuality = 0;

    /**
     * Starts with a fresh NfiqMetrics and a focus quality of 0.
     */
    public CaptureMetrics() {}

    /**
     * In FingerprintCaptureTask, focusQuality is the value returned by core.preprocessFingerprint.
     */
    public CaptureMetrics(NfiqMetrics nfiqMetrics, double focusQuality) {
        this.nfiqMetrics = nfiqMetrics;
        this.focusQuality = focusQuality;
    }

    /** Returns the NIST fingerprint image quality metrics */
    public NfiqMetrics getNfiqMetrics() {
        return nfiqMetrics;
    }

    /** Returns the focus quality value for this fingerprint */
    public double getFocusQuality() {
        return focusQuality;
    }
}
