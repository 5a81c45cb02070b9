package com.talretor.iceunlock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.util.StartVerifyUnlock;
import com.talretor.iceunlocklibrary.youtube.YouTubeFailureRecoveryActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.youtube.player.YouTubePlayer;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * This class will prevent a user from navigating away from an Activity in 
 * which they should not be allowed BACK unless the lock is first authenticated
 */
public class NoPauseAllowedActivity extends YouTubeFailureRecoveryActivity {
	
	public static final String TAG = "NoPauseAllowedActivity";
	/**
	 * Shared by all instances and the restart runnable. True means the next pause is expected
	 * (unlock flow, call, configuration change) and must not relaunch verify-unlock. Each resume
	 * resets it from the lock state.
	 */
	private static AtomicBoolean bAllowPause = new AtomicBoolean(false);
	private static int restartCounter = 0;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (appIsLocked()) {
	        // disable the home button on the Action Bar from within the activity
			// ONLY when App is locked
			if( getActionBar() != null ){
			    getActionBar().setDisplayHomeAsUpEnabled( false );
			} 
		} 	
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
	
	public boolean appIsLocked() {
		if (EnumLockState.LOCKED == LockStateManager.getInstance().getLockState(mContext))
		return true;
		else return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "NoPauseAllowedActivity: onResume()");
		// restrict pausing if there is no app locked 
		if (!appIsLocked()) {
			Log.d(TAG, "Application is unlocked, setting allow pause to true");
			getbAllowPause().set(true);
		} 
		else  {
			getbAllowPause().set(false);
			Log.d(TAG, "Application is locked, setting allow pause to false");
		}
	}
	
	/*
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if (appIsLocked()) {
			// While locked, back goes to verify-unlock instead. The flag is set first so the
			// resulting pause does not schedule another restart.
			NoPauseAllowedActivity.getbAllowPause().set(true);
			// go to verify (unlock) and then restart from caller activity from there
			StartVerifyUnlock.startVerifyUnlock(mContext, getIntent());
		}
		else {
			super.onBackPressed();
		}
	}
	
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (appIsLocked()) {
	        recreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appIsLocked()) {
	        NoPauseAllowedActivity.getbAllowPause().set(true);
        }
    }
    
	
	@Override
	public void onPause() {
		super.onPause();
		// incoming call
		if (EnumCallState.IN_CALL == LockStateManager.getInstance().getCallState(mContext)) {
			NoPauseAllowedActivity.getbAllowPause().set(true);
		}
		
		// restart verify unlock when paused while locked and the screen is on
		if (appIsLocked()) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean bIsScreenOn = pm.isScreenOn();
			final boolean isAllowPause = getbAllowPause().get();
			if (isAllowPause == false && bIsScreenOn == true) {
				// Posted to run 250 ms later, after this onPause has returned; the main thread stays
				// free meanwhile.
				final Handler handler = new Handler();
				handler.postDelayed(new RestartVerifyUnlockActivity(mContext, getIntent()), 250);
			}
				finish();	
		}
	} 

	/**
	 * Marks the coming pause as allowed before starting verify-unlock, so leaving for it does not
	 * trigger another restart.
	 */
	public static void restartVerifyUnlockActivity(final Context context, final Intent intent) {
		NoPauseAllowedActivity.getbAllowPause().set(true);
		StartVerifyUnlock.startVerifyUnlock(context,intent);	
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {}
	
	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return null;
	}

	
    public static AtomicBoolean getbAllowPause() {
		return bAllowPause;
	}

    public class RestartVerifyUnlockActivity implements Runnable {
    	
    	private static final String TAG = "RestartVerifyUnlockActivity";
    	private Context context;
    	private Intent intent;
    	
        public RestartVerifyUnlockActivity(Context context, Intent intent) {
    		this.context = context;
    		this.intent = intent;
		}
        
        public void run() {
        	  	// The flag and screen state are checked again 250 ms after the pause, since either
        	  	// can change after it.
    			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    			boolean bIsScreenOn = pm.isScreenOn();
    			final boolean isAllowPause = getbAllowPause().get();
    			if (isAllowPause == false && bIsScreenOn == true) {
    				// wait five seconds before attempting to restart verify unlock again
    				if (restartCounter > 10) {
    					restartCounter = 0;
    					new Handler().postDelayed(this, 5000);
    					return;
    				}
    				restartCounter++;
    				NoPauseAllowedActivity.restartVerifyUnlockActivity(context, intent);
    			}
        }
    }

}
