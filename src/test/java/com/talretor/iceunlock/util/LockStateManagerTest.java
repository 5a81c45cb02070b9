package com.talretor.iceunlock.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talretor.iceunlock.EnumLockState;
import com.talretor.iceunlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LockStateManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LockStateManager lsm = LockStateManager.getInstance();

    private void screenOffSecondsAgo(long seconds, String delay) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_lock_screen_off_delay), delay).commit();
        lsm.setLastScreenLockTime(context, System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void screenOffDelayDecidesTheLock() {
        screenOffSecondsAgo(30, "60");
        assertEquals(EnumLockState.UNLOCKED, lsm.getUnlockActivityState(context));
        screenOffSecondsAgo(60, "60");
        assertEquals(EnumLockState.LOCKED, lsm.getUnlockActivityState(context));
        screenOffSecondsAgo(0, "0");
        assertEquals(EnumLockState.LOCKED, lsm.getUnlockActivityState(context));
    }

    @Test
    public void disabledAppStaysUnlocked() throws Exception {
        new File(context.getFilesDir(), "pin_filename").createNewFile();
        lsm.setFinishUnlockActivity(context, EnumLockState.LOCKED);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_lock_screen_disabled), true).commit();
        screenOffSecondsAgo(3600, "0");

        assertEquals(EnumLockState.UNLOCKED, lsm.getUnlockActivityState(context));
        assertEquals(EnumLockState.UNLOCKED, lsm.getLockState(context));
        lsm.setFinishUnlockActivity(context, EnumLockState.LOCKED);
        assertEquals(EnumLockState.UNLOCKED, lsm.getLockState(context));
    }

    @Test
    public void lockedNeedsABackupPin() throws Exception {
        lsm.setFinishUnlockActivity(context, EnumLockState.LOCKED);
        assertEquals(EnumLockState.UNLOCKED, lsm.getLockState(context));

        new File(context.getFilesDir(), "pin_filename").createNewFile();
        lsm.setFinishUnlockActivity(context, EnumLockState.LOCKED);
        assertEquals(EnumLockState.LOCKED, lsm.getLockState(context));
    }
}
