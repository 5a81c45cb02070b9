/*
 * Base for the enroll wizard's two capture steps. Once the step's view exists, an OnyxFragment is
 * built into R.id.fragment_content. The processed-bitmap callback saves the image as a JPEG under
 * the subclass's file name, records whether the NFIQ score is too poor and passes on the focus
 * quality. The template callback then either shows LowNFIQScoreDialogFragment or hands the
 * template to the subclass, which stores it and finishes the step. mLowQuality carries the verdict
 * from the first callback to the second.
 */
package com.talretor.iceunlock.wizardroid.enrollwizard;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.ConvertBitmapToJPG;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.enroll.util.CaptureAnimationCallbackUtil;
import com.talretor.onyx.enroll.util.OnyxFragmentBuilder;
import com.talretor.onyx.fingerwizard.LowNFIQScoreDialogFragment;
import com.talretor.onyx.ui.CaptureMetrics;
import com.talretor.onyx.ui.OnyxFragment;
import com.talretor.onyx.wizardroid.WizardStep;

import java.io.File;

/**
 * A capture step: the capture fragment fills the step, the processed image is saved under the
 * step's file name for the later steps, and a print of low quality is captured again.
 */
abstract class EnrollCaptureStep extends WizardStep {

    private static final String TAG = "EnrollCaptureStep";

    /**
     * NFIQ runs from 1 (best) to 5; 4 and 5 are too poor to enroll.
     */
    private static final int WORST_ACCEPTED_NFIQ = 3;

    private final String mProcessedBitmapFilename;
    /**
     * False until a capture's score is seen, and set again by every processed bitmap.
     */
    private boolean mLowQuality = false;

    /**
     * The name is the only thing telling the two capture steps apart; EnrollStep3 restores the
     * first step's image by the same name.
     */
    EnrollCaptureStep(String processedBitmapFilename) {
        mProcessedBitmapFilename = processedBitmapFilename;
    }

    /**
     * Called once per processed bitmap with that capture's focus quality, which EnrollStep4
     * compares between the two captures.
     */
    abstract void onFocusQuality(double focusQuality);

    /**
     * Called only for a capture whose quality was accepted; the subclass decides when the step is
     * done.
     */
    abstract void onFingerprintTemplate(FingerprintTemplate fingerprintTemplate);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.iceunlock_free_base_layout, container, false);
        v.findViewById(R.id.base_layout_progress_bar).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new OnyxFragmentBuilder(getActivity(), R.id.fragment_content)
                .setProcessedBitmapCallback(new OnyxFragment.ProcessedBitmapCallback() {
                    @Override
                    public void onProcessedBitmapReady(Bitmap bitmap, CaptureMetrics metrics) {
                        new ConvertBitmapToJPG(bitmap, new File(getActivity().getFilesDir(), mProcessedBitmapFilename))
                                .convertBitmapToJPG();
                        // Scores above 3 mark the capture as too poor: an NFIQ of 3 is kept, while
                        // 4 or 5 leads to the low-quality dialog.
                        mLowQuality = metrics.getNfiqMetrics().getNfiqScore() > WORST_ACCEPTED_NFIQ;
                        onFocusQuality(metrics.getFocusQuality());
                    }
                })
                .setFingerprintTemplateCallback(new OnyxFragment.FingerprintTemplateCallback() {
                    @Override
                    public void onFingerprintTemplateReady(FingerprintTemplate fingerprintTemplate) {
                        if (mLowQuality) {
                            // The template is dropped and the step is not finished, so a
                            // low-quality print never reaches the subclass.
                            new LowNFIQScoreDialogFragment().show(getFragmentManager(), TAG);
                        } else {
                            onFingerprintTemplate(fingerprintTemplate);
                        }
                    }
                })
                .setErrorCallback(new OnyxFragment.ErrorCallback() {
                    @Override
                    public void onError(Error errorCode, String message, Exception cause) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                })
                .setCaptureAnimationCallback(new CaptureAnimationCallbackUtil().createCaptureAnimationCallback(getActivity()))
                .setUseFingerReticleView()
                .build();
    }

    /**
     * The capture fragment sits in this step's layout, so it leaves with it.
     */
    @Override
    public void onDestroyView() {
        Fragment onyxFragment = getFragmentManager().findFragmentByTag(OnyxFragmentBuilder.TAG);
        if (onyxFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // has been saved, when a plain commit would throw.
            getFragmentManager().beginTransaction().remove(onyxFragment).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }
}
