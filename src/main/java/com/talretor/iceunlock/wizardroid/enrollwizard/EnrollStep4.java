/*
 * Second capture: stores its focus quality and template, then matches the new template on a
 * background task against a one-entry vector holding the first. When the match finishes, context
 * variables record whether the two matched, whether the second template is sharper and which saved
 * image goes with the chosen template.
 */
package com.talretor.iceunlock.wizardroid.enrollwizard;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.FingerprintTemplateVector;
import com.talretor.onyx.verify.VerifyFingerprintTemplateVectorTask;
import com.talretor.onyx.wizardroid.ContextVariable;

/**
 * The second capture, matched against the first. The sharper of the two is the one to enroll.
 */
public class EnrollStep4 extends EnrollCaptureStep implements VerifyFingerprintTemplateVectorTask.TemplateVectorResultCallback {

    @ContextVariable
    private boolean bMatchConfirmed;
    @ContextVariable
    private String bitmapToUse;
    @ContextVariable
    private boolean m_bUseSecondFingerprintTemplate;
    @ContextVariable
    private double mFirstFingerprintFocusQuality;
    @ContextVariable
    private double mSecondFingerprintFocusQuality;
    @ContextVariable
    private FingerprintTemplate mFirstFingerprintTemplate;
    @ContextVariable
    private FingerprintTemplate mSecondFingerprintTemplate;

    public EnrollStep4() {
        super("second_processed_bitmap");
    }

    @Override
    void onFocusQuality(double focusQuality) {
        mSecondFingerprintFocusQuality = focusQuality;
    }

    @Override
    void onFingerprintTemplate(FingerprintTemplate fingerprintTemplate) {
        mSecondFingerprintTemplate = fingerprintTemplate;
        // A vector of size 1 whose only slot is filled at index 0 before the task runs.
        FingerprintTemplateVector enrolled = new FingerprintTemplateVector(1);
        enrolled.set(0, mFirstFingerprintTemplate);
        new VerifyFingerprintTemplateVectorTask(getActivity(), enrolled, this).execute(mSecondFingerprintTemplate);
    }

    @Override
    public void onMatchFinished(boolean match, float score) {
        // A failed match is recorded, not retried; the step finishes either way.
        bMatchConfirmed = match;
        // The comparison is strictly greater, so equal focus quality keeps the first capture: 0.8
        // against 0.8 chooses first_processed_bitmap.
        m_bUseSecondFingerprintTemplate = mSecondFingerprintFocusQuality > mFirstFingerprintFocusQuality;
        bitmapToUse = m_bUseSecondFingerprintTemplate ? "second_processed_bitmap" : "first_processed_bitmap";
        done();
    }
}
