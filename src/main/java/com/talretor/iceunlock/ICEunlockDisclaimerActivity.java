/*
 * Shows the license disclaimer. Pressing the button with the checkbox ticked stores acceptance
 * plus default lock settings and closes; pressing it unticked only shows a toast. Back sends "Exit
 * me" to ICEUnlockMainActivity with CLEAR_TOP, so the main screen, which keeps reopening this
 * activity until acceptance is stored, closes as well. Analytics tracking starts and stops with
 * the activity.
 */
package com.talretor.iceunlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class ICEunlockDisclaimerActivity extends Activity {
	private Context mContext;
	public static final String TAG = "ICEunlockDisclaimerActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		android.app.ActionBar ab = getActionBar();
		ab.setDisplayShowTitleEnabled(false);
		setContentView(R.layout.activity_disclaimer);
		final CheckBox disclaimerCheckBox	= (CheckBox) findViewById(R.id.disclaimer_checkbox);
		Button disclaimerButton = (Button) findViewById(R.id.disclaimer_button);
		disclaimerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (disclaimerCheckBox.isChecked() == true) {
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
					// This acceptance key is read by ICEUnlockMainActivity.onCreate. The next two
					// writes enable the lock screen and set the lock delay preference to the
					// string "0".
					prefsEditor.putBoolean(mContext.getResources().getString(R.string.disclaimer_checkbox), true);
					prefsEditor.putBoolean(mContext.getResources().getString(R.string.pref_lock_screen_disabled), false);
					prefsEditor.putString(mContext.getResources().getString(R.string.pref_lock_screen_off_delay), "0");
					// apply persists asynchronously, but the in-memory preferences already hold
					// the values when the main activity next reads them.
					prefsEditor.apply();
					finish();
				} 
				else {
					Toast.makeText(mContext, "You must accept the license agreement to continue.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/*
	 * return to main activity
	 */
	@Override
	public void onBackPressed() {
		// return to the main activity and ask it to exit
		Intent mainIntent = new Intent(this, ICEUnlockMainActivity.class);
		// With the main activity's default launch mode, CLEAR_TOP removes this activity and
		// recreates the main one, so its onCreate sees "Exit me" and finishes.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("Exit me", true);
		startActivity(mainIntent);
		finish();
		
	}
	
	/**
	 * Start the analytics tracking
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts & uncaught exceptions etc.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	/**
	 * Stop the analytics tracking
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}	
}
