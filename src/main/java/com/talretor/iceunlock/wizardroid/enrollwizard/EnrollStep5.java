/*
 * Shows the outcome of the second enrollment capture and lets the user act on it. onCreateView
 * inflates the layout and caches the activity and the image view, and onResume then restores the
 * "second_processed_bitmap" image and wires the buttons. The fields marked as context variables
 * decide the screen: bMatchConfirmed picks the texts, colors and actions, and
 * m_bUseSecondFingerprintTemplate picks which template is saved. On a confirmed match the chosen
 * template replaces enrolled_template.bin, both processed bitmap files are deleted and a success
 * dialog opens. On a failed match only the second bitmap file is deleted and the app's main
 * activity starts.
 */
package com.talretor.iceunlock.wizardroid.enrollwizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretor.iceunlock.ICEUnlockMainActivity;
import com.talretor.iceunlock.R;
import com.talretor.iceunlock.TipsActivity;
import com.talretor.iceunlock.ui.EnrollSuccessDialogFragment;
import com.talretor.iceunlock.util.EnrolledFingerprintDetails;
import com.talretor.iceunlock.util.RestoreProcessedBitmap;
import com.talretor.iceunlock.util.SaveFingerprintTemplateTask;
import com.talretor.iceunlock.util.StartEnrollWizard;
import com.talretor.onyx.wizardroid.ContextVariable;
import com.talretor.onyx.wizardroid.WizardStep;
import com.talretor.onyx.FingerprintTemplate;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class EnrollStep5 extends WizardStep
{
	/**
	 * Chooses both the look of the screen in onResume and what the main button does when clicked.
	 */
	@ContextVariable
	private boolean     bMatchConfirmed;
	@ContextVariable
	private String      bitmapToUse;
	/**
	 * True saves mSecondFingerprintTemplate and false saves mFirstFingerprintTemplate; it is read
	 * only on a confirmed match.
	 */
	@ContextVariable
	private boolean     m_bUseSecondFingerprintTemplate;
	@ContextVariable
	private double      mFirstFingerprintFocusQuality;
	@ContextVariable
	private double      mSecondFingerprintFocusQuality;
	@ContextVariable
	private FingerprintTemplate mFirstFingerprintTemplate;
	@ContextVariable
	private FingerprintTemplate mSecondFingerprintTemplate;

	private Activity mActivity;
	private Context mContext;
	protected static final String TAG = "EnrollStep5"; 

	private ImageView		mFingerprintView;
	
	/**
	 * Both files are assigned only inside the main button's click handler, and each click assigns
	 * them again.
	 */
	private File            mFirstBitmapFile;
	private File            mSecondBitmapFile;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout resource that'll be returned.
		View v = inflator.inflate(R.layout.confirm_or_fail_layout, container,
				false);

		// Cached here because onStart, onStop and the click listeners use these fields, and
		// onCreateView runs before any of them in the fragment lifecycle.
		mActivity = getActivity();
		mContext = getActivity();

		// Get a pointer to the fingerprint image view.
		mFingerprintView = (ImageView) v
				.findViewById(R.id.confirm_or_fail_fingerprint_image);

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		View v = getView();
		
		RestoreProcessedBitmap rpb = new RestoreProcessedBitmap();
		// When no bitmap comes back, the image view is left unchanged rather than cleared.
		Bitmap processedBitmap = rpb.restoreBitmapFile(getActivity(), "second_processed_bitmap");
		
		if(processedBitmap != null)
		{
			mFingerprintView.setImageBitmap(processedBitmap);	
		}
		
		TextView tv = (TextView) v.findViewById(R.id.match_status_textView);
		
		Button tipsButton = (Button) v.findViewById(R.id.tips_button);
		Button confirmOrFailButton = (Button) v
				.findViewById(R.id.confirm_or_fail_button);
		
		if(bMatchConfirmed)
		{
			tv.setText(getResources().getText(R.string.match_confirmed));
			tv.setTextColor(Color.GREEN);
			confirmOrFailButton.setText(getResources().getText(
					R.string.enroll_wizard_use_this_fingerprint));
			tipsButton.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(getResources().getText(R.string.match_failed));
			tv.setTextColor(Color.YELLOW);
			confirmOrFailButton.setText(getResources().getText(
					R.string.cancel_enrollment));
			tipsButton.setVisibility(View.VISIBLE);
		}
		
		// Each onResume sets a new listener, replacing the previous one, so the handler always
		// reads the context variables as they are at click time.
		confirmOrFailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFirstBitmapFile = new File(mContext.getFilesDir(), "first_processed_bitmap");
				mSecondBitmapFile = new File(mContext.getFilesDir(), "second_processed_bitmap");
				
				if(bMatchConfirmed)
				{
					// The old enrolled template file is deleted before the new template is saved.
					File enrolledFingerprintFile = new File(mContext.getFilesDir(), "enrolled_template.bin");
					if (enrolledFingerprintFile.exists())
					{
						enrolledFingerprintFile.delete();
					}
					
					if(m_bUseSecondFingerprintTemplate)
					{
						saveEnrolledFingerprintTemplate(mSecondFingerprintTemplate);
					}
					else
					{
						saveEnrolledFingerprintTemplate(mFirstFingerprintTemplate);
					}
					
					// The save call already received the chosen template, so clearing both fields
					// here does not affect that save.
					mFirstFingerprintTemplate = null;
					mSecondFingerprintTemplate = null;

					if(mFirstBitmapFile.exists())
					{
						mFirstBitmapFile.delete();
					}
					if(mSecondBitmapFile.exists())
					{
						mSecondBitmapFile.delete();
					}

					EnrollSuccessDialogFragment successEnroll = new EnrollSuccessDialogFragment();
					successEnroll.show(mActivity.getFragmentManager(), TAG);
				}
				else
				{
					// On failure the first processed bitmap file is kept and only the second one
					// is removed.
					if(mSecondBitmapFile.exists())
					{
						mSecondBitmapFile.delete();
					}

					startActivity(new Intent(
							getActivity(),
							ICEUnlockMainActivity.class));
				}
			}
		});
		tipsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getActivity(),
									     TipsActivity.class));
			}
		});
		
		Button startOverButton = (Button) v.findViewById(R.id.start_over_button);
		startOverButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Restarts the enrollment wizard through StartEnrollWizard; none of the files
				// handled above are touched here.
				StartEnrollWizard.startEnrollWizard(mContext);
			}
		});
	}
	
	/**
	 * Sets the template on the EnrolledFingerprintDetails singleton, records the template version
	 * in preferences through the context, and then hands the template to a
	 * SaveFingerprintTemplateTask to write it. The click handler calls this only after deleting
	 * the old template file.
	 */
	private void saveEnrolledFingerprintTemplate(FingerprintTemplate fingerprintTemplate)
	{
		EnrolledFingerprintDetails.getInstance().setEnrolledFingerprintTemplate(fingerprintTemplate);
		EnrolledFingerprintDetails.setPreferencesTemplateVersion(mContext);
		
		SaveFingerprintTemplateTask saveFingerprintTemplateTask = new SaveFingerprintTemplateTask(mContext);
		saveFingerprintTemplateTask.execute(fingerprintTemplate);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop; both depend on mActivity having been set in
		// onCreateView.
		EasyTracker.getInstance(mActivity).activityStart(mActivity);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(mActivity).activityStop(mActivity);
	}
}
