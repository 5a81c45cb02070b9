package com.talretor.iceunlock.wizardroid.enrollwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.ui.PreviewEnrollFragment;
import com.talretor.iceunlock.util.RestoreProcessedBitmap;
import com.talretor.onyx.wizardroid.WizardStep;

/**
 * Previews the first capture; PreviewEnrollFragment's buttons move on to the second capture or
 * back to reshoot the first.
 */
public class EnrollStep3 extends WizardStep {

    private PreviewEnrollFragment mPreviewEnrollFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enroll_preview_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // PreviewEnrollFragment finds this step by its tag in the activity's fragments, so it is
        // added there too.
        mPreviewEnrollFragment = new PreviewEnrollFragment();
        mPreviewEnrollFragment.setImageBitmap(
                new RestoreProcessedBitmap().restoreBitmapFile(getActivity(), "first_processed_bitmap"));
        getFragmentManager().beginTransaction().replace(R.id.enroll_preview_content, mPreviewEnrollFragment).commit();
    }

    @Override
    public void onDestroyView() {
        getFragmentManager().beginTransaction().remove(mPreviewEnrollFragment).commitAllowingStateLoss();
        super.onDestroyView();
    }
}
