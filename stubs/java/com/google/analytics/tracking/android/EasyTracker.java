package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/*
 * Stand-in for Google Analytics v3's EasyTracker (not served by any registry): the app's one
 * tracker. Activity start and stop report nothing here.
 */
public class EasyTracker extends Tracker {

	private static EasyTracker sInstance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
