/*
 * Runs a fingerprint capture screen that checks a live finger against the stored enrollment before
 * it records the lock as unlocked. onCreate sets up ad tracking, validates the license and builds
 * the overlay layout. onResume reloads the enrolled metric. With none enrolled, it hands off to
 * PIN confirmation and finishes. Otherwise it builds the capture fragment and wires it to the
 * bitmap, template and animation callbacks. Each captured template goes to a verification task,
 * which reports back through onMatchFinished; a match marks the lock unlocked and finishes, and a
 * miss restarts capture.
 */
package com.talretor.iceunlock.verify;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talretor.iceunlock.EnumLockState;
import com.talretor.iceunlock.TipsActivity;
import com.talretor.iceunlock.ICEUnlockMainActivity;
import com.talretor.iceunlock.NoPauseAllowedActivity;
import com.talretor.iceunlock.PINConfirmActivity;
import com.talretor.iceunlock.R;
import com.talretor.iceunlock.UnlockActivity;
import com.talretor.iceunlock.util.ICEucator;
import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.util.MMAdUtil;
import com.talretor.iceunlock.util.StartEnrollWizard;
import com.talretor.iceunlocklibrary.util.RateAppActivity;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.enroll.util.CaptureAnimationCallbackUtil;
import com.talretor.iceunlock.util.EnrolledFingerprintDetails;
import com.talretor.onyx.enroll.util.EnrollmentMetric;
import com.talretor.onyx.enroll.util.OnyxFragmentBuilder;
import com.talretor.onyx.enroll.util.RestartOnyx;
import com.talretor.onyx.licensing.License;
import com.talretor.onyx.licensing.LicenseException;
import com.talretor.onyx.ui.CaptureMetrics;
import com.talretor.onyx.ui.OnyxFragment;
import com.talretor.onyx.verify.VerifyFingerprintTemplateVectorTask;
import com.millennialmedia.android.MMSDK;

import java.io.File;

import org.opencv.android.OpenCVLoader;

/**
 * Implements the template-vector result callback so the verification task can report its outcome
 * to onMatchFinished on this activity.
 */
public class VerifyUnlockActivity extends NoPauseAllowedActivity implements VerifyFingerprintTemplateVectorTask.TemplateVectorResultCallback {

	private static final String TAG = "VerifyUnlockActivity";

	private Context mContext;

	private ImageView outerSpinner;
	private ImageView innerSpinner;

	/**
	 * Holds the most recently captured template that was passed to verification; a successful
	 * match clears it.
	 */
	private FingerprintTemplate mCurrentTemplate = null;
	/**
	 * Reloaded on every onResume; null means nothing is enrolled, and it supplies the template
	 * vector that captures are compared against.
	 */
	private EnrollmentMetric mEnrolledEnrollmentMetric = null;

	private RelativeLayout mBaseLayoutBottom;
	
	/**
	 * mFadeIn runs for 125 ms, then a one-second timer starts mFadeOut, which runs for 500 ms, so
	 * a processed fingerprint stays on screen for roughly 1.6 seconds.
	 */
	private Animation mFadeIn;
	private Animation mFadeOut;
	
	/**
	 * Full-screen image view added with addContentView, so it sits on top of the inflated layout.
	 */
	private ImageView mFingerprintView;
	
	static {
		// Runs once, when the class loads; the JNI library is loaded only if OpenCV initialises,
		// so a failed init leaves the native library unloaded and only logs.
		if (!OpenCVLoader.initDebug()) {
			Log.d(TAG, "Unable to load OpenCV!");
		} else {
			Log.i(TAG, "OpenCV loaded successfully");
			System.loadLibrary("onyx-java-jni");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.iceunlock_free_base_layout);
		
		MMSDK.initialize(this);
        MMSDK.trackConversion(this, getResources().getString(R.string.mm_tracking_id));
        MMSDK.setLogLevel(0);
        
      //==============================================================
        // Validate the license
        License lic = License.getInstance(mContext);

        //==============================================================
        // Initialize the license to check the obfuscated license key.
        try {
            // A validation failure is only logged, and onCreate goes on to build the screen
            // anyway.
            lic.validate(ICEucator.getObfuscatedKey());
        } catch (LicenseException e) {
            Log.e(TAG, "License Validation Error.");
            e.printStackTrace();
        }

		// The template callback reads this field when each template arrives, so it must be set
		// before capture starts in onResume.
		mTemplateVectorResultCallback = this;

		setupLayout();
		
		findViewById(R.id.base_layout_progress_bar).setVisibility(View.GONE);
		
		outerSpinner = (ImageView) findViewById(R.id.base_layout_spinner_outer);
		innerSpinner = (ImageView) findViewById(R.id.base_layout_spinner_inner);
		
		// Created here so it already exists when onResume passes it to the fragment builder.
		mCaptureAnimationCallback = new CaptureAnimationCallbackUtil().createCaptureAnimationCallback(this);
	}
	
	private void setupLayout() {
		mBaseLayoutBottom = (RelativeLayout) findViewById(R.id.base_layout_bottom);
		// The keypad button must be added before the help button, because the help button is
		// placed BELOW the keypad's id.
		createKeypadBtn();
		createHelpBtn();
		mFadeIn = new AlphaAnimation(0.0f, 1.0f);
		mFadeIn.setDuration(125L);
		
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The view becomes visible as the fade starts, because the fade-out end listener
				// leaves it INVISIBLE.
				mFingerprintView.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			     // keep the processed fingerprint visible for a second, then fade it out
			     new CountDownTimer(1000, 1000) {

	                 @Override
	                 public void onTick(long millisUntilFinished) {
	                 }

	                 @Override
	                 public void onFinish() {
	                     mFingerprintView.startAnimation(mFadeOut);
	                 }
	              }.start();
				
			}
		});
		
		mFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mFadeOut.setDuration(500L);
		
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			    
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			    
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the view once the fade completes, so the image is not drawn again when the
				// animation's transform is dropped.
				mFingerprintView.setVisibility(View.INVISIBLE);
				
			}
		});
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mFingerprintView = new ImageView(this);

		addContentView(mFingerprintView, layoutParams);
	}
	

	@Override
	public void onResume() {
		super.onResume();

		// Reloaded on each resume, so an enrollment or deletion made on another screen takes
		// effect here.
		mEnrolledEnrollmentMetric = EnrolledFingerprintDetails.getInstance().loadEnrolledEnrollmentMetric(mContext);
		File pinFile = new File(mContext.getFilesDir(), "pin_filename");

		// With no enrollment, the PIN screen opens only if the PIN file exists, and it carries the
		// upgrade message when the template was upgraded. The activity finishes in both cases.
		if (mEnrolledEnrollmentMetric == null) {
			if (pinFile.exists()) {
				if(EnrolledFingerprintDetails.getInstance().getTemplateUpgraded(mContext)) {
					startPINConfirmActivity(getResources().getString(R.string.dialog_template_upgraded_message));
				} else {
					startPINConfirmActivity("");
				}
			}
			finish();
		} else {
			// Enroll and delete requests record the lock as unlocked before the lock-state check
			// that follows.
			if (getIntent().hasExtra("beginEnrollActivity") || getIntent().hasExtra("deleteEnrolledFingerprint")) {
				LockStateManager.getInstance().setFinishUnlockActivity(
						mContext, EnumLockState.UNLOCKED);

			}

			// When already unlocked, pausing is allowed; an intent with no extras also finishes,
			// though the rest of this branch still runs because finish() does not return.
			if (EnumLockState.UNLOCKED == LockStateManager.getInstance().getLockState(mContext)) {
				getbAllowPause().set(true);
				Bundle b = getIntent().getExtras();
				if (b == null) {
					finish();
				}
			}

			// Builds the capture fragment into fragment_content. Processed images go to
			// mProcessedBitmapCallback and templates go to mFingerprintTemplateCallback.
			new OnyxFragmentBuilder(this, R.id.fragment_content).setEnrollmentMetric(
					mEnrolledEnrollmentMetric).setProcessedBitmapCallback(
							mProcessedBitmapCallback).setFingerprintTemplateCallback(mFingerprintTemplateCallback).setCaptureAnimationCallback(mCaptureAnimationCallback).setUseFingerReticleView().build();
			
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.base_layout_adview_relative_layout);
			
			// in place of the banner an earlier resume added
			rl.removeView(rl.findViewById(MMSDK.getDefaultAdId()));
			// Adds a fresh banner built from the current intent after the one above is removed, so
			// repeated resumes don't stack banners.
			rl.addView(new MMAdUtil().createBanner(this, getIntent()));

			if (null != innerSpinner) {
				innerSpinner.setVisibility(View.GONE);
			}

			if (null != outerSpinner) {
				hideSpinner();
			}
		}
	}

	/**
	 * Clears the outer spinner's animation before hiding it, so a running animation does not keep
	 * drawing the view.
	 */
	private void hideSpinner() {
		// hide spinner
		View baseLayoutSpinnerOuterView = findViewById(R.id.base_layout_spinner_outer);
		baseLayoutSpinnerOuterView.clearAnimation();
		outerSpinner.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getbAllowPause().set(true);
	}

	@Override
	public void onMatchFinished(boolean match, float matchScore) {
		// A match clears the stored template, handles any enroll or delete request, then finishes.
		// A miss hides the spinner and restarts capture.
		if (true == match) {
			mCurrentTemplate = null;
			checkExtras();
			finishVerifyUnlockActivity();
		} else {
			restartAutoCapture();
		}

	}

	/**
	 * The extras are checked separately, so an intent carrying both starts the enroll wizard and
	 * also deletes the enrollment and reopens the main screen.
	 */
	public void checkExtras() {
		Bundle b = getIntent().getExtras();
		if (null != b) {
			if (b.containsKey("beginEnrollActivity")) {
				StartEnrollWizard.startEnrollWizard(this);
			}

			if (b.containsKey("deleteEnrolledFingerprint")) {
				if (EnrolledFingerprintDetails.getInstance().enrolledEnrollmentMetricExists(mContext)) {
					EnrolledFingerprintDetails.getInstance().deleteEnrolledEnrollmentMetric(mContext);
				}
				startICEunlockActivity();
			}
		}
	}

	private void restartAutoCapture() {
		hideSpinner();

		RestartOnyx.restartOnyx(this);
	}

	/**
	 * Allows the pause, records the unlocked state and calls disableCaptureHomeKeyActivity with
	 * false. The activity then finishes and opens RateAppActivity.
	 */
	private void finishVerifyUnlockActivity() {
		getbAllowPause().set(true);

		LockStateManager.getInstance().setFinishUnlockActivity(mContext, EnumLockState.UNLOCKED);
		UnlockActivity.disableCaptureHomeKeyActivity(mContext, false);

		finish();
		startActivity(new Intent(this, RateAppActivity.class));
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does nothing unless this screen was opened for an enroll or
		// delete request; then it returns to the main activity.
		Intent i = getIntent();
		if (i.hasExtra("beginEnrollActivity") || i.hasExtra("deleteEnrolledFingerprint")) {
			getbAllowPause().set(true);
			startICEunlockActivity();
		}

	}

	private void startICEunlockActivity() {
		// NEW_TASK together with CLEAR_TASK empties the current task, leaving the main activity as
		// its only screen.
		startActivity(new Intent(this, ICEUnlockMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/**
	 * Starts PINConfirmActivity with app error in the intent, if not null nor
	 * empty
	 */
	public void startPINConfirmActivity(String toastMessage) {
		getbAllowPause().set(true);

		Intent i = getIntent();
		// Defaults to true when the extra is absent; an explicit extra is read with a default of
		// false.
		boolean restartOnPause = true;

		if (null != i && i.hasExtra("restartOnPause")) {
			restartOnPause = i.getBooleanExtra("restartOnPause", false);
		}

		Intent pinConfirmIntent = new Intent(mContext, PINConfirmActivity.class);

		if (toastMessage != null && "" != toastMessage) {
			// The message is stored under a key made of the app_package string plus
			// ".CameraErrorKey".
			pinConfirmIntent.putExtra(getResources().getString(R.string.app_package) + ".CameraErrorKey",
					toastMessage);
		}

		// When restartOnPause is true, no request extras are forwarded. When it is false, the
		// enroll and delete flags are copied so the PIN screen can carry the request on.
		if (restartOnPause) {
			startActivity(pinConfirmIntent);
		} else {
			if (i.hasExtra("beginEnrollActivity")) {
				pinConfirmIntent.putExtra("beginEnrollActivity", i.getBooleanExtra("beginEnrollActivity", true));
			}

			if (i.hasExtra("deleteEnrolledFingerprint")) {
				pinConfirmIntent.putExtra("deleteEnrolledFingerprint", i.getBooleanExtra("deleteEnrolledFingerprint", true));
			}

			startActivity(pinConfirmIntent);

		}
	}

	private void createKeypadBtn() {
		ImageView btnKeyPad = new ImageView(mContext);
		btnKeyPad.setId(R.id.base_layout_btn_keypad);
		btnKeyPad.setImageDrawable(getResources().getDrawable(R.drawable.ic_white_keyboard));
		// Resolves the theme's selectableItemBackground resource id (0 if unresolved) for touch
		// feedback; the TypedArray is recycled once the id is read.
		TypedArray ta = mContext.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
		int resource = ta.getResourceId(0, 0);
		ta.recycle();
		btnKeyPad.setBackgroundDrawable(getResources().getDrawable(resource));
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Right margin 20 and bottom margin 40 pixels; the bottom margin leaves a gap above the
		// help button placed below it.
		rlParams.setMargins(0, 0, 20, 40);
		btnKeyPad.setLayoutParams(rlParams);
		mBaseLayoutBottom.addView(btnKeyPad);

		btnKeyPad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startPINConfirmActivity("");
			}
		});
	}

	private void createHelpBtn() {
		RelativeLayout baseLayoutBottom = (RelativeLayout) findViewById(R.id.base_layout_bottom);

		ImageView btnHelp = new ImageView(mContext);
		btnHelp.setId(R.id.base_layout_btn_help);
		btnHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_white_help));
		TypedArray ta = mContext.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
		int resource = ta.getResourceId(0, 0);
		ta.recycle();
		btnHelp.setBackgroundDrawable(getResources().getDrawable(resource));
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Positioning relies on the keypad button with that id already being in the same
		// RelativeLayout.
		rlParams.addRule(RelativeLayout.BELOW, R.id.base_layout_btn_keypad);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.setMargins(0, 0, 20, 0);
		btnHelp.setLayoutParams(rlParams);
		baseLayoutBottom.addView(btnHelp);

		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Dims the help button to half opacity when tapped, before TipsActivity opens.
				v.setAlpha(0.5f);

				getbAllowPause().set(true);
				startActivity(new Intent(mContext, TipsActivity.class));

			}
		});
	}

	private OnyxFragment.ProcessedBitmapCallback mProcessedBitmapCallback = new OnyxFragment.ProcessedBitmapCallback() {
		
		@Override
		public void onProcessedBitmapReady(Bitmap processedBitmap, CaptureMetrics captureMetrics) {
			// Shows the processed image and starts the fade-in. Its end listener schedules the
			// fade-out, so each new bitmap runs the whole show-then-hide cycle.
			mFingerprintView.setImageBitmap(processedBitmap);
			mFingerprintView.startAnimation(mFadeIn);
		}
	};

	private OnyxFragment.FingerprintTemplateCallback mFingerprintTemplateCallback = new OnyxFragment.FingerprintTemplateCallback() {

		@Override
		public void onFingerprintTemplateReady(FingerprintTemplate fingerprintTemplate) {
			// Verification runs only when an enrollment was loaded, comparing the new template to
			// the enrolled vector; its result arrives in onMatchFinished.
			mCurrentTemplate = fingerprintTemplate;
			if (null != mEnrolledEnrollmentMetric) {
				final VerifyFingerprintTemplateVectorTask vftvt = new VerifyFingerprintTemplateVectorTask(mContext, mEnrolledEnrollmentMetric.getFingerprintTemplateVector(), mTemplateVectorResultCallback);
				vftvt.execute(mCurrentTemplate);
			}
		}
	};
	
	/**
	 * Assigned in onCreate from CaptureAnimationCallbackUtil and handed to the fragment builder in
	 * onResume.
	 */
	private OnyxFragment.CaptureAnimationCallback mCaptureAnimationCallback;
	
	/**
	 * Set to this activity in onCreate and passed to each verification task.
	 */
	private VerifyFingerprintTemplateVectorTask.TemplateVectorResultCallback mTemplateVectorResultCallback;
    
}
