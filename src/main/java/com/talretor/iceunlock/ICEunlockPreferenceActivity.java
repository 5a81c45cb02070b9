/*
 * Shows the lock-screen preferences by filling the activity's whole content area with
 * ICEunlockScreenPreferenceFragment.
 */
package com.talretor.iceunlock;

import android.app.Activity;
import android.os.Bundle;

import com.talretor.iceunlock.ui.ICEunlockScreenPreferenceFragment;

/**
 * Settings: shows the lock-screen preferences that ICEunlockScreenPreferenceFragment keeps.
 */
public class ICEunlockPreferenceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replace, not add, so any fragment already in android.R.id.content is swapped out and the
		// activity holds one settings fragment.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new ICEunlockScreenPreferenceFragment())
				.commit();
	}
}
