package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Google Analytics v3's GoogleAnalytics (not served by any registry): one tracker
 * per property id, which its hits carry as "&tid".
 */
public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			tracker.set("&tid", trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
