/*
 * Shows the processed fingerprint image from enrollment with two choices. Verify calls done() on
 * the EnrollStep3 wizard step to advance, and reshoot calls abort() on it. The bitmap is handed in
 * through setImageBitmap and drawn on each onResume.
 */
package com.talretor.iceunlock.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talretor.iceunlock.R;
import com.talretor.onyx.wizardroid.WizardFlow;
import com.talretor.onyx.wizardroid.WizardStep;
import com.talretor.iceunlock.wizardroid.enrollwizard.EnrollStep3;

public class PreviewEnrollFragment extends Fragment {

	private ImageView mFingerprintView;
	private Bitmap processedBitmap;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.preview_enroll_fragment, container, false);

		// Get Wizard Step
		String currentStepTag = WizardFlow.getTagForWizardStep(2, EnrollStep3.class);
		// Looked up once per view creation by the tag built from index 2 and EnrollStep3; both
		// button listeners share this reference.
		final WizardStep enrollStep3 = (WizardStep) getFragmentManager().findFragmentByTag(currentStepTag);

		// Add button for going to next step
		Button verifyButton = (Button) mView.findViewById(R.id.preview_enroll_button_verify_this_fingerprint_button);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Go to next step
				enrollStep3.done();
			}
		});

		// Add button to delete and retake the picture
		Button reshootButton = (Button) mView.findViewById(R.id.reshoot_button);
		reshootButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Go to previous step and delete enrolled template
				enrollStep3.abort();
			}
		});
		return mView;

	}

	/**
	 * Only stores the bitmap; it appears on the next onResume, so a bitmap set after the fragment
	 * has resumed is not drawn until it resumes again.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		processedBitmap = bitmap;
	}

	@Override
	public void onResume() {
		super.onResume();

		// mView is null until onCreateView has run, so nothing is bound before then; a null bitmap
		// leaves the image view empty.
		if (mView != null) {
			mFingerprintView = (ImageView) mView.findViewById(R.id.enroll_fingerprint_image);
			mFingerprintView.setImageBitmap(processedBitmap);
	        mFingerprintView.setVisibility(View.VISIBLE);
		}

	}

}
