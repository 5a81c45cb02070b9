package com.crashlytics.android;

import android.content.Context;

/*
 * Stand-in for Crashlytics (not served by any registry): crash reports are not collected or sent.
 */
public class Crashlytics {

	public static void start(Context context) {
	}
}
