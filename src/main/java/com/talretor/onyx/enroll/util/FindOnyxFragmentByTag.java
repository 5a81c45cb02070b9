/*
 * Looks up the Onyx fragment by the builder's tag and turns a missing fragment into a checked
 * exception instead of returning null.
 */
package com.talretor.onyx.enroll.util;

import android.app.Activity;

import com.talretor.onyx.exception.OnyxFragmentNotFoundException;
import com.talretor.onyx.ui.OnyxFragment;

public class FindOnyxFragmentByTag {
	public static OnyxFragment findOnyxFragmentByTag(Activity activity) throws OnyxFragmentNotFoundException {
		OnyxFragment onyxFragment = (OnyxFragment) activity.getFragmentManager().findFragmentByTag(OnyxFragmentBuilder.TAG);
		if (onyxFragment == null) {
			throw new OnyxFragmentNotFoundException(); 
		}
		return onyxFragment;
	}
}
