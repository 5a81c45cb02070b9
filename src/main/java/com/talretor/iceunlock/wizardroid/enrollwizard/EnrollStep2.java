/*
 * First capture: keeps its focus quality and template as wizard context variables, which
 * EnrollStep4 declares under the same names. The step finishes only once a usable template
 * arrives.
 */
package com.talretor.iceunlock.wizardroid.enrollwizard;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.wizardroid.ContextVariable;

/**
 * The first capture.
 */
public class EnrollStep2 extends EnrollCaptureStep {

    @ContextVariable
    private double mFirstFingerprintFocusQuality;
    @ContextVariable
    private FingerprintTemplate mFirstFingerprintTemplate;

    public EnrollStep2() {
        // The image is saved as first_processed_bitmap, the name EnrollStep3 previews and
        // EnrollStep4 can choose.
        super("first_processed_bitmap");
    }

    @Override
    void onFocusQuality(double focusQuality) {
        mFirstFingerprintFocusQuality = focusQuality;
    }

    @Override
    void onFingerprintTemplate(FingerprintTemplate fingerprintTemplate) {
        mFirstFingerprintTemplate = fingerprintTemplate;
        done();
    }
}
