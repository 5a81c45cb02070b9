package com.talretor.onyx.verify;

import android.content.Context;
import android.os.AsyncTask;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.FingerprintTemplateVector;
import com.talretor.onyx.core;

/**
 * Matches a captured template against the enrolled templates off the UI thread, and reports the
 * result to the callback on the UI thread. params[0] is the captured template.
 */
public class VerifyFingerprintTemplateVectorTask extends AsyncTask<FingerprintTemplate, Void, Float> {

    /** A score at or above this is a match (core.verify scores 1 for the same image) */
    private static final float MATCH_THRESHOLD = 0.65f;

    public interface TemplateVectorResultCallback {
        void onMatchFinished(boolean match, float matchScore);
    }

    private FingerprintTemplateVector mEnrolledTemplates;
    private TemplateVectorResultCallback mCallback;

    public VerifyFingerprintTemplateVectorTask(Context context, FingerprintTemplateVector enrolledTemplates,
            TemplateVectorResultCallback callback) {
        mEnrolledTemplates = enrolledTemplates;
        mCallback = callback;
    }

    @Override
    protected Float doInBackground(FingerprintTemplate... fingerprintTemplate) {
        return core.verify(fingerprintTemplate[0], mEnrolledTemplates);
    }

    @Override
    protected void onPostExecute(Float matchScore) {
        mCallback.onMatchFinished(matchScore >= MATCH_THRESHOLD, matchScore);
    }
}
