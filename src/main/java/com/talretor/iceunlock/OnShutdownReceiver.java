/*
 * On its broadcast, turns off the HOME-key capture activity through UnlockActivity, then
 * explicitly disables two activity-alias components of this package.
 */
package com.talretor.iceunlock;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class OnShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// for defaults - disable the capture activity for the HOME key if it is
		// enabled
		UnlockActivity.disableCaptureHomeKeyActivity(context, false);
		disableCaptureHomeAliases(context);		
	}
	
	public void disableCaptureHomeAliases(Context context) {
        PackageManager pm = context.getPackageManager();

		ComponentName cn1 = new ComponentName("com.talretor.iceunlock",
				"com.talretor.iceunlock.CaptureHomeKeyAlias1");
		ComponentName cn2 = new ComponentName("com.talretor.iceunlock",
				"com.talretor.iceunlock.CaptureHomeKeyAlias2");

		// Both aliases are forced to the explicit disabled state rather than the manifest default.
		// DONT_KILL_APP keeps the app process running while the change is applied.
		if (pm != null) {
			if (cn1 != null && cn2 != null) {
				pm.setComponentEnabledSetting(cn1,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				pm.setComponentEnabledSetting(cn2,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
			}
		}
	}
}
