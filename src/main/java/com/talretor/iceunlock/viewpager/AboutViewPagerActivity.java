package com.talretor.iceunlock.viewpager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.talretor.iceunlock.R;

/**
 * About: the app's name, its version and what it does.
 */
public class AboutViewPagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowTitleEnabled(false);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always found
		}
		TextView aboutText = new TextView(this);
		aboutText.setPadding(32, 32, 32, 32);
		aboutText.setText(getString(R.string.about_text, getString(R.string.app_name), version));
		setContentView(aboutText);
	}
}
