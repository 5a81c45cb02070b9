package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Google Analytics v3's MapBuilder (not served by any registry): builds the hit
 * parameters under their Measurement Protocol names.
 */
public class MapBuilder {

	// campaign ("UTM") query parameters and the hit fields they fill
	private static final String[][] CAMPAIGN_PARAMS = {
			{ "utm_source", "&cs" }, { "utm_medium", "&cm" }, { "utm_campaign", "&cn" },
			{ "utm_term", "&ck" }, { "utm_content", "&cc" }, { "utm_id", "&ci" }, { "gclid", "&gclid" } };

	private final Map<String, String> mMap = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value == null ? null : value.toString());
	}

	public MapBuilder set(String key, String value) {
		// a field with no value is left out of the hit
		if (value != null) {
			mMap.put(key, value);
		}
		return this;
	}

	public MapBuilder setAll(Map<String, String> params) {
		mMap.putAll(params);
		return this;
	}

	public MapBuilder setCampaignParamsFromUrl(String url) {
		Uri uri = Uri.parse(url);
		for (String[] param : CAMPAIGN_PARAMS) {
			set(param[1], uri.getQueryParameter(param[0]));
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}
}
