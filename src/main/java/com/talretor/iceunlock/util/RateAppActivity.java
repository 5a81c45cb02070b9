/*
 * Activity with its action bar title hidden that only hands itself to AppRater, which finishes it
 * unless the rating dialog stays up.
 */
package com.talretor.iceunlock.util;

import android.app.Activity;
import android.os.Bundle;

public class RateAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowTitleEnabled(false);
		AppRater.app_launched(this, this);
	}
}
