/*
 * Creates a ShowTipsWebView for this activity and calls showTipsWebView during creation; it has no
 * other logic of its own.
 */
package com.talretor.iceunlock;

import android.os.Bundle;

import com.talretor.iceunlock.util.ShowTipsWebView;

public class TipsActivity extends NoPauseAllowedActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowTipsWebView stwv = new ShowTipsWebView(this);
		stwv.showTipsWebView();
	}
	
}
