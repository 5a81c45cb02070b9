/*
 * On screen-off, unless a call is in progress, sets the finish-unlock state to LOCKED. If the
 * state was UNLOCKED just before, it also stores the current time in whole seconds as the last
 * screen lock time. Screen-on is only logged.
 */
package com.talretor.iceunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talretor.iceunlock.util.LockStateManager;

public class OnScreenOnReceiver extends BroadcastReceiver {
	
	private static final String TAG = "OnScreenOnReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	  // Actions other than screen off and screen on fall through both branches with no effect.
	  if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		  Log.d(TAG, "Screen off...");
				LockStateManager lsm = LockStateManager.getInstance();
				// Read before setFinishUnlockActivity, so the comparison below uses the state from
				// before this screen-off.
				EnumLockState previousLockState = lsm.getLockState(context);
				// only lock when not in a call
				if (EnumCallState.IN_CALL != lsm.getCallState(context)) {
			        lsm.setFinishUnlockActivity(context, EnumLockState.LOCKED);
					if (EnumLockState.UNLOCKED == previousLockState) {
						// Whole seconds since the epoch by integer division; for example,
						// 1,700,000,001,999 ms becomes 1,700,000,001.
						lsm.setLastScreenLockTime(context, (System.currentTimeMillis() / 1000l));
						Log.d(TAG, "onReceive(): Setting Last Screen Lock Time to " + (System.currentTimeMillis() / 1000l));
					}
					Log.d(TAG, "Setting finishUnlockActivity to EnumLockState.LOCKED");	
				} 
				Log.d(TAG, "OnScreenOnReceiver: EnumLockState = " + lsm.getLockState(context).toString());
		        
		    }
	  else if(intent.getAction().equals( Intent.ACTION_SCREEN_ON)) {
				Log.d(TAG, "Screen on...");
		  }
	  }
}
