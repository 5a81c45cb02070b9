package com.talretor.iceunlock.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretor.iceunlock.EnumLockState;
import com.talretor.iceunlock.ICEunlockDisclaimerActivity;
import com.talretor.iceunlock.R;

public class DisclaimerUtil {

    /**
     * Returns true only when both disclaimer flags are set; otherwise it opens the disclaimer
     * screen and returns false.
     */
    public boolean checkDisclaimerIsAccepted(Activity activity) {
        boolean disclaimerAccepted = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.getStringSet("disclaimerVersions", null);

        String disclaimerCheckBoxKey = activity.getResources().getString(R.string.disclaimer_checkbox);
        boolean disclaimerChecked = prefs.getBoolean(disclaimerCheckBoxKey, false);
        boolean disclaimerV2 = prefs.getBoolean(activity.getResources().getString(R.string.disclaimer_v2), false);

        // Both flags default to false, so on a fresh install the disclaimer is always shown.
        if(disclaimerChecked && disclaimerV2) {
            disclaimerAccepted = true;
        } else {
            activity.startActivity(new Intent(activity, ICEunlockDisclaimerActivity.class));
            // Until the disclaimer is accepted, both the initial and the current lock state are
            // forced to UNLOCKED.
            LockStateManager.getInstance().setInitialLockState(activity, EnumLockState.UNLOCKED);
            LockStateManager.getInstance().setFinishUnlockActivity(activity, EnumLockState.UNLOCKED);
        }

        return disclaimerAccepted;
    }
}
