/*
 * Shows a screen with one button. If EnableCaptureHomeKeyActivity reports CaptureHomeKeyActivity
 * as the default home activity, the button opens it directly; otherwise it fires a plain home
 * intent and the system resolves which home app handles it. Either way this screen then finishes.
 * Start and stop are reported to the analytics tracker.
 */
package com.talretor.iceunlock;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

public class SetCaptureHomeKeyActivityAsDefault extends Activity {

    public static final String RESOLVER_ACTIVITY = "ResolverActivity";
    private static final String TAG = "SetCaptureHomeKeyActivityAsDefault";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = super.getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
    	setContentView(R.layout.capture_home_as_default_layout);
    	Button startCaptureHomeKeyButton = (Button) findViewById(R.id.dialog_capture_home_button);
    	startCaptureHomeKeyButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
//    			If CaptureHomeKeyActivity is the default home activity
    			if (EnableCaptureHomeKeyActivity.captureHomeKeyActivityIsDefault(getApplicationContext())) {
    				Log.d(TAG, "Starting CaptureHomeKeyActivity");
    				Intent i = new Intent(getApplicationContext(), CaptureHomeKeyActivity.class);
    				startActivity(i);
    			} else {
//    				If CaptureHomeKeyActivity is not the default home activity 
    				sendHomeIntent();
    			}
    			// Runs after either branch, so this screen never stays behind the activity it
    			// started.
    			finish();
    		}
    	});
    }
    
    private void sendHomeIntent() {
    	// This intent opens the Home/Launcher activity
	    Intent home = new Intent();
	    home.setAction(Intent.ACTION_MAIN);
	    home.addCategory(Intent.CATEGORY_HOME);
	    // With no component named, the system picks the current default home app, or asks the user
	    // to choose when none is set.
	    startActivity(home);
    }
    
    @Override
    public void onStart() {
        super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

    @Override
    public void onStop() {
        super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
    
}
