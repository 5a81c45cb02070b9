/*
 * Builds the callback run when a capture starts: it hides the reticle of the fragment found by tag
 * and shows the loading spinners in the activity's content view. A missing fragment is only
 * logged, so the spinners still appear.
 */
package com.talretor.onyx.enroll.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.talretor.onyx.exception.OnyxFragmentNotFoundException;
import com.talretor.onyx.onyx_enroll_wizard.R;
import com.talretor.onyx.ui.OnyxFragment;

public class CaptureAnimationCallbackUtil {
	private static final String TAG = "CaptureAnimationCallbck";

	/*
	 * Create an anonymous class, CaptureAnimationCallback, and override the onCapturing 
	 * method to show progress bar and set reticle to not visible
	 */
	public OnyxFragment.CaptureAnimationCallback createCaptureAnimationCallback(final Activity activity) {
		OnyxFragment.CaptureAnimationCallback captureAnimation = new OnyxFragment.CaptureAnimationCallback() {
			@Override
			public void onCapturing(boolean wasCaptureSuccessful) {
				// The wasCaptureSuccessful flag is not read; the same UI change happens either
				// way.
				try {
					FindOnyxFragmentByTag.findOnyxFragmentByTag(activity).setReticleVisibility(View.GONE);
				} catch (OnyxFragmentNotFoundException e) {
					Log.e(TAG, "OnyxFragment not found.");
				}
				// Add the progress bar UI
				View baseLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
				// Inner spinner
				View spinnerInner = baseLayout.findViewById(R.id.base_layout_spinner_inner);
				// Each spinner is optional; a layout without one is skipped rather than failing.
				if (spinnerInner != null) {
					spinnerInner.setVisibility(View.VISIBLE);
				} 
				// Outer spinner
				View spinnerOuter = baseLayout.findViewById(R.id.base_layout_spinner_outer);
				if (spinnerOuter != null) {
					spinnerOuter.setVisibility(View.VISIBLE);
					// Only the outer spinner is animated, with the infinite rotation from
					// resources.
					spinnerOuter.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_infinite));
				}
			}
		};
		return captureAnimation;
	}
}
