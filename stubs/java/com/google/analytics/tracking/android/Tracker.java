package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Google Analytics v3's Tracker (not served by any registry). It keeps the fields
 * set on it for later hits; a hit is written to the log instead of being sent (no network).
 */
public class Tracker {

	private final Map<String, String> mFields = new HashMap<String, String>();

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		Log.i("GAv3", hit.toString());
	}
}
