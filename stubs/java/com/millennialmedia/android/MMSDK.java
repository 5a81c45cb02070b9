package com.millennialmedia.android;

import android.content.Context;

/*
 * Stand-in for the Millennial Media SDK's MMSDK (not served by any registry): nothing is
 * initialised, tracked or logged, since no ad network is reached.
 */
public class MMSDK {

	// the view id of an ad placement, outside the app's resource ids (0x7f...)
	private static final int DEFAULT_AD_ID = 0x4d4d0001;

	public static void initialize(Context context) {
	}

	public static void trackConversion(Context context, String goalId) {
	}

	public static void setLogLevel(int level) {
	}

	public static int getDefaultAdId() {
		return DEFAULT_AD_ID;
	}
}
