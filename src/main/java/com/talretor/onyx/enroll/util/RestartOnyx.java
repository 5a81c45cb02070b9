/*
 * Re-arms capture for an OnyxFragment already on screen by looking it up, showing its reticle and
 * starting another one-shot auto-capture. When none is found, only an error is logged.
 */
package com.talretor.onyx.enroll.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.talretor.onyx.exception.OnyxFragmentNotFoundException;
import com.talretor.onyx.ui.OnyxFragment;

/**
 * Shows the reticle again and arms the next auto-capture of the activity's OnyxFragment.
 */
public class RestartOnyx {

	private static final String TAG = "RestartOnyx";

	public static void restartOnyx(Activity activity) {
		try {
			OnyxFragment onyxFragment = FindOnyxFragmentByTag.findOnyxFragmentByTag(activity);
			onyxFragment.setReticleVisibility(View.VISIBLE);
			onyxFragment.startOneShotAutoCapture();
		} catch (OnyxFragmentNotFoundException e) {
			Log.e(TAG, "OnyxFragment not found.");
		}
	}
}
