package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/*
 * Stand-in for Google Mobile Ads' AdView (not served by any registry): an empty view that loads
 * no ads, so destroy has nothing to release.
 */
public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void destroy() {
	}
}
