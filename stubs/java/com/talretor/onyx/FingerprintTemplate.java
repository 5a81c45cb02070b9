package com.talretor.onyx;

import java.io.Serializable;

/**
 * Stand-in for the native library's fingerprint template (README, "Stand-ins"): the band-passed
 * ridge image of the fingertip, in a square hanging from the top of the ridges. core.verify
 * compares two of them.
 */
public class FingerprintTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum FingerLocation {
        LEFT_THUMB, LEFT_INDEX, LEFT_MIDDLE, LEFT_RING, LEFT_LITTLE,
        RIGHT_THUMB, RIGHT_INDEX, RIGHT_MIDDLE, RIGHT_RING, RIGHT_LITTLE
    }

    /** Ridge image, core.TEMPLATE_SIZE rows of as many pixels, 128 where there are no ridges */
    final byte[] ridges;

    FingerprintTemplate(byte[] ridges) {
        this.ridges = ridges;
    }
}
