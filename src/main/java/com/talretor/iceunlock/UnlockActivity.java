/*
 * On every resume, checks the lock state in LockStateManager. While LOCKED it hands the launching
 * intent to StartVerifyUnlock; otherwise it disables the CaptureHomeKeyActivity component and
 * finishes. PINOverrideFragment also uses the static disable helper.
 */
package com.talretor.iceunlock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.util.StartVerifyUnlock;

public class UnlockActivity extends Activity {
	
	private static final String TAG = "UnlockActivity";
	public static final String CAPTURE_PACKAGE = "com.talretor.iceunlock";
	public static final String CAPTURE_CLASS = "CaptureHomeKeyActivity";
	public static final String START_ACTIVITY_FOR_RESULT = "start_activity_for_result";

	@Override
	public void onResume() {
		super.onResume();
		if (EnumLockState.LOCKED == LockStateManager.getInstance().getLockState(this)) {
			try {
				// A missing target activity is only logged, and this activity stays open.
				StartVerifyUnlock.startVerifyUnlock(this, getIntent());
			} catch (ActivityNotFoundException ae) {
				Log.e(TAG, "Activity Not Found. " + ae);
			}
		} else {
			// The user is not in a locked state, disable this activity and finish.
			Log.d(TAG, "Disabling CaptureHomeKeyActivity and finishing UnlockActivity.");
			disableCaptureHomeKeyActivity(this, false);
			finish();
		}
	}

	public static void disableCaptureHomeKeyActivity(Context context, Boolean killApp) {
		// With killApp true the flags are 0, so the package manager may stop the app's process
		// after the change; false passes DONT_KILL_APP to keep the process running.
		if (killApp) {
			context.getPackageManager().setComponentEnabledSetting(
			new ComponentName("com.talretor.iceunlock", "com.talretor.iceunlock.CaptureHomeKeyActivity"),
			PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		} else {
			context.getPackageManager().setComponentEnabledSetting(
			new ComponentName("com.talretor.iceunlock", "com.talretor.iceunlock.CaptureHomeKeyActivity"),
			PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}
}
