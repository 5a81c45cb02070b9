package com.talretor.iceunlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.talretor.iceunlock.util.LockStateManager;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shown when this app is the default HOME handler. While locked it opens UnlockActivity, and
 * otherwise it closes itself.
 */
public class CaptureHomeKeyActivity extends Activity {	

	private static final String TAG = "CaptureHomeKeyActivity";
	public static final String CAPTURE_PACKAGE = "com.talretor.iceunlock";
	public static final String CAPTURE_CLASS = "CaptureHomeKeyActivity";
	
	/**
	 * This is static, so it outlives each instance for as long as the process runs. It counts
	 * visits made while not the default, and the locked path resets it.
	 */
	private static int mCounter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		String msg = "onCreate() of CaptureHomeKeyActivity called, " +
				"calling getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD";
		Log.d( TAG, msg );

		// onDestroy puts the window type back to TYPE_APPLICATION, so keep these two changes
		// paired.
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);

	}

	@Override
	public void onResume() {
		super.onResume();

		String msg = "onResume() of CaptureHomeKeyActivity called.";
		Log.d(TAG, msg);
		
		Log.d(TAG, "mCounter == " + mCounter);
		/*
		 * Check if this is the default HOME launcher/application, if it isn't finish and exit.
		 */
		if( EnableCaptureHomeKeyActivity.captureHomeKeyActivityIsDefault( this ) ) {

			// The locked path does not finish, so this activity stays underneath UnlockActivity.
			if( EnumLockState.LOCKED == LockStateManager.getInstance().getLockState( this ) ) {
				/*
				 * If app is locked, reset mCounter & start UnlockActivity.
				 */
				mCounter = 0;
				Intent intent = new Intent(CaptureHomeKeyActivity.this, UnlockActivity.class);
				startActivity(intent);
				Log.d(TAG, "Starting UnlockActivity.");		
			} else {
				/*
				 * If app is unlocked, finish and do NOTHING.
				 */
				finish();
				Log.d(TAG, "App is unlocked, finishing CaptureHomeKeyActivity.");
			}
		} else {
			/*
			 * Not the default home activity/launcher yet, so finish. The counter
			 * records that we came here without having been made the default.
			 */
			Log.d(TAG, "Bummer!  CaptureHomeKeyActivity is NOT the home screen! " );
			finish();
			
			// The reminder is logged only from the second non-default visit on, because the first
			// visit finds the counter at 0.
			if( mCounter > 0 ) { 
				String always = "Don't forget to select ALWAYS.";
				Log.d(TAG, always);
			}
			mCounter++;
		}
	}

	@Override
	public void onDestroy() {
		getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		
		Log.d( TAG, "onDestroy(): calling getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION" );
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance( this ).activityStart( this ); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance( this ).activityStop( this );  
	}
}
