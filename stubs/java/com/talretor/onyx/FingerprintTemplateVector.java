package com.talretor.onyx;

/**
 * Stand-in for the native library's vector of enrolled templates (README, "Stand-ins").
 */
public class FingerprintTemplateVector {

    final FingerprintTemplate[] templates;

    public FingerprintTemplateVector(int size) {
        templates = new FingerprintTemplate[size];
    }

    public void set(int i, FingerprintTemplate template) {
        templates[i] = template;
    }
}
