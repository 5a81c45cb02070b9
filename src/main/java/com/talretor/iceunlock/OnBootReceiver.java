/*
 * On each broadcast received, queues an UnlockService intent as work for OnBootService. It then
 * records LOCKED as both the finish-unlock state and the initial lock state, so the lock starts
 * engaged.
 */
package com.talretor.iceunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talretor.iceunlock.util.LockStateManager;

public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		Intent serviceIntent = new Intent(context, UnlockService.class);
		serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	 	// Handed to OnBootService as queued work, rather than started with startService as
	 	// ICEUnlockMainActivity does.
	 	OnBootService.enqueueWork(context, serviceIntent);
	 	// set lock screen intially to be locked
	 	LockStateManager lsm = LockStateManager.getInstance();
		lsm.setFinishUnlockActivity(context, EnumLockState.LOCKED);
		lsm.setInitialLockState(context, EnumLockState.LOCKED); // LOCKED after a boot
	}
}
