package com.talretor.onyx;

/**
 * Stand-in for the native library's image quality metrics (README, "Stand-ins"): an NFIQ-like
 * score from 1 (best) to 5 (worst), from core.computeNfiq.
 */
public class NfiqMetrics {

    private int nfiqScore = 5;

    public NfiqMetrics() {}

    NfiqMetrics(int nfiqScore) {
        this.nfiqScore = nfiqScore;
    }

    public int getNfiqScore() {
        return nfiqScore;
    }
}
