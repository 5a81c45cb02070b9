/*
 * Reacts to a broadcast by restarting UnlockService and registering one shared call-state listener
 * with the telephony service. On every call-state change the listener copies the current lock
 * state into the initial lock state. On IDLE it uses LockStateManager to set the UnlockActivity
 * finish flag and, if the screen is on, may launch EnableCaptureHomeKeyActivity. On RINGING or
 * OFFHOOK it records IN_CALL. The listener reads the context stored by the latest broadcast, so
 * onReceive must run before any callback can use it.
 */
package com.talretor.iceunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talretor.iceunlock.util.LockStateManager;

public class OnUserPresentReceiver extends BroadcastReceiver {

	private static final String TAG = "OnUserPresentReceiver";
	private TelephonyManager mTelephonyManager;
	private MyPhoneStateListener mPhoneStateListener;
	/**
	 * Static so the static nested listener can reach it; each broadcast overwrites it and every
	 * later callback reads it.
	 */
	private static Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Restart UnlockService so it re-registers its screen on/off receiver
		restartUnlockService();
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The singleton means repeated broadcasts pass the same listener object to listen()
		// instead of a new one each time.
		mPhoneStateListener = MyPhoneStateListener.getInstance();
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void restartUnlockService() {
		Intent service = new Intent(mContext, UnlockService.class);
		service.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		service.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startService(service);
	}
	
	public static class MyPhoneStateListener extends PhoneStateListener {
	  /**
	   * Created on the first getInstance call and kept in a static field for the life of the
	   * process.
	   */
	  private static MyPhoneStateListener instance = null;
	  
	  public static MyPhoneStateListener getInstance() {
		  if (instance == null) {
			  instance = new MyPhoneStateListener();
		  }
		  return instance;
	  }
	  
	  private MyPhoneStateListener() {
	  }
	    
	  @Override
	  public void onCallStateChanged(int state, String incomingNumber) {
	    super.onCallStateChanged(state, incomingNumber);
	    LockStateManager lsm = LockStateManager.getInstance();
	    // Runs before the switch on every state change, so the IDLE branch compares against the
	    // lock state as it stood at this callback.
	    lsm.setInitialLockState(mContext, lsm.getLockState(mContext));
	    if (EnumLockState.LOCKED == lsm.getLockState(mContext)) {
	    	Log.d(TAG, "Initial Lock State = Locked");
	    } else {
	    	Log.d(TAG, "Initial Lock State = Unlocked");
	    }
	    switch (state) {
	        case TelephonyManager.CALL_STATE_IDLE:
//	        	If the initial state is LOCKED && the UnlockActivity is LOCKED,
//	        	then the EnableCaptureHomeKeyActivity is started.
	        	LockStateManager idleLockStateManager = LockStateManager.getInstance();
	        	EnumLockState initialLockState = idleLockStateManager.getInitialLockState(mContext); 
		    	Log.d(TAG, "Idle initial lock state = " + initialLockState.toString());
	        	EnumLockState currentLockState = idleLockStateManager.getLockState(mContext);
		    	Log.d(TAG, "Idle current Lock State = " + currentLockState.toString());
	        	if ((EnumLockState.LOCKED == lsm.getUnlockActivityState(mContext)) &&
	        		(EnumLockState.LOCKED == idleLockStateManager.getInitialLockState(mContext))) {
                    idleLockStateManager.setFinishUnlockActivity(mContext, EnumLockState.LOCKED);
		            startEnableCaptureHomeKeyActivity(mContext);
		            Log.d(TAG, "IDLE: Starting EnableCaptureHomeKeyActivity");
	        	} else {
                    // Any other combination, for example UnlockActivity already UNLOCKED, sets the
                    // finish flag to UNLOCKED.
                    idleLockStateManager.setFinishUnlockActivity(mContext, EnumLockState.UNLOCKED);	
	        	}
	        	idleLockStateManager.setCallState(mContext, EnumCallState.IDLE);
	        	Log.d(TAG, "OnUserPresentReceiver(): CALL_STATE_IDLE!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	            break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	        // RINGING falls through into the OFFHOOK handling, so both record IN_CALL; other state
	        // values change nothing.
	        case TelephonyManager.CALL_STATE_RINGING:
	        	LockStateManager inCallLockStateManager = LockStateManager.getInstance();
	        	inCallLockStateManager.setCallState(mContext, EnumCallState.IN_CALL);
	            break;
	        default:
	    }
	  }

		private void startEnableCaptureHomeKeyActivity(Context context) {
			// Start this activity if and only if the screen is on
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// The power service comes from mContext, the last broadcast's context, while the
			// activity starts from the passed context; the only caller passes that same object.
			boolean bScreenOn = pm.isScreenOn();
			if (bScreenOn) {
				Intent activity = new Intent(context, EnableCaptureHomeKeyActivity.class);
				activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activity);
			}
		}
	}

}
