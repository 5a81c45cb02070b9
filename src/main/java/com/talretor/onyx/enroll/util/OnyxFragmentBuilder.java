/*
 * Builder for a capture screen. The setters only record settings: the bitmap, template and
 * animation callbacks go into a CaptureConfigurationBuilder, while the error callback, reticle
 * choice and enrollment metric stay in fields. Each setter returns the builder for chaining.
 * build() applies everything to a new OnyxFragment, replaces the container's content with it and
 * asks for one-shot auto-capture.
 */
package com.talretor.onyx.enroll.util;

import android.app.Activity;

import com.talretor.onyx.ui.CaptureConfigurationBuilder;
import com.talretor.onyx.ui.OnyxFragment;
import com.talretor.onyx.ui.reticles.FingerReticleView;

/**
 * Collects the callbacks and enrollment settings for a capture, then build() puts an OnyxFragment
 * into the container under the tag FindOnyxFragmentByTag reads and starts auto-capture.
 */
public class OnyxFragmentBuilder {

	/**
	 * EnrollCaptureStep finds the fragment by this tag to remove it, so it must stay the tag used
	 * in build().
	 */
	public static final String TAG = "OnyxFragmentBuilder";

	private Activity mActivity;
	private int mContainerId;
	/**
	 * Optional; null leaves the fragment's default reticle scale.
	 */
	private EnrollmentMetric mEnrollmentMetric;
	/**
	 * False keeps the fragment's default reticle, and no setter turns it back off.
	 */
	private boolean mUseFingerReticleView = false;
	private OnyxFragment.ErrorCallback mErrorCallback;
	private CaptureConfigurationBuilder mCaptureConfigurationBuilder = new CaptureConfigurationBuilder();

	public OnyxFragmentBuilder(Activity activity, int containerId) {
		mActivity = activity;
		mContainerId = containerId;
	}

	public OnyxFragmentBuilder setEnrollmentMetric(EnrollmentMetric enrollmentMetric) {
		mEnrollmentMetric = enrollmentMetric;
		return this;
	}

	public OnyxFragmentBuilder setProcessedBitmapCallback(OnyxFragment.ProcessedBitmapCallback callback) {
		mCaptureConfigurationBuilder.setProcessedBitmapCallback(callback);
		return this;
	}

	public OnyxFragmentBuilder setFingerprintTemplateCallback(OnyxFragment.FingerprintTemplateCallback callback) {
		mCaptureConfigurationBuilder.setFingerprintTemplateCallback(callback);
		return this;
	}

	public OnyxFragmentBuilder setCaptureAnimationCallback(OnyxFragment.CaptureAnimationCallback callback) {
		mCaptureConfigurationBuilder.setCaptureAnimationCallback(callback);
		return this;
	}

	public OnyxFragmentBuilder setErrorCallback(OnyxFragment.ErrorCallback errorCallback) {
		mErrorCallback = errorCallback;
		return this;
	}

	public OnyxFragmentBuilder setUseFingerReticleView() {
		mUseFingerReticleView = true;
		return this;
	}

	/**
	 * The reticle is scaled as the enrollment was, so the finger is held at the same distance.
	 */
	public void build() {
		OnyxFragment onyxFragment = new OnyxFragment();
		onyxFragment.setCaptureConfiguration(mCaptureConfigurationBuilder.buildCaptureConfiguration());
		onyxFragment.setErrorCallback(mErrorCallback);
		if (mUseFingerReticleView) {
			onyxFragment.setReticleView(new FingerReticleView(mActivity));
		}
		if (mEnrollmentMetric != null) {
			onyxFragment.setReticleScale(mEnrollmentMetric.getReticleScale());
		}
		mActivity.getFragmentManager().beginTransaction().replace(mContainerId, onyxFragment, TAG).commit();
		// commit() only schedules the transaction, so this call reaches the fragment before it is
		// attached to the activity.
		onyxFragment.startOneShotAutoCapture();
	}
}
