/*
 * Shows the PIN confirmation layout and places a fresh ad banner on each resume. It also toasts
 * any camera error text the launching intent carries under a package-prefixed key. Back opens
 * ICEUnlockMainActivity before the default back handling runs.
 */
package com.talretor.iceunlock;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talretor.iceunlock.util.MMAdUtil;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMSDK;

public class PINConfirmActivity extends NoPauseAllowedActivity {

	private AdView mAdView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = super.getActionBar();
		if (actionBar != null) {
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		setContentView(R.layout.pin_confirm_layout);
	}	

	public void onResume() {
		super.onResume();
		// add AdView
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.pin_override_relative_layout);
	    //add banner to container, in place of the one an earlier resume added
	    rl.removeView(rl.findViewById(MMSDK.getDefaultAdId()));
	    rl.addView(new MMAdUtil().createBanner(this, getIntent()));
	    // Show the camera error passed in the intent, if any.
	    String cameraErrorKey = getResources().getString(R.string.app_package) + ".CameraErrorKey";
	    Intent i = getIntent();
	    if (i.hasExtra(cameraErrorKey)) {
	    	Toast.makeText(this, i.getStringExtra(cameraErrorKey), Toast.LENGTH_LONG).show();
	    }
	}
	
	public void onBackPressed() {
		Intent i = new Intent(this, ICEUnlockMainActivity.class);
		// Started before super.onBackPressed, so the main screen is launched as this one closes.
		startActivity(i);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
        if (mAdView != null) {
	        mAdView.removeAllViews();
	        mAdView.destroy();
    	}
		super.onDestroy();
	}
}
