/*
 * Checks when the app locks and how it takes over the HOME key. It fires platform broadcasts,
 * screen power changes and call states under Robolectric, then reads the lock state from
 * LockStateManager and the enabled state of components from the PackageManager. Each test starts
 * with a pin_filename in internal storage and a screen-off delay of 0 seconds;
 * screenOffLocksOnlyOnceTheDelayHasPassed raises the delay to 60. Tests that expect screen or call
 * events to change the lock state first create UnlockService. home() sets the activity the HOME
 * intent resolves to, and started() consumes the last started activity by class name.
 */
package com.talretor.iceunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.verify.VerifyUnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.concurrent.TimeUnit;
/** Jobs 9 to 11: locking, the home-key capture, no pause while locked. */
@RunWith(RobolectricTestRunner.class)
public class LockingTest {

    private static final String PKG = "com.talretor.iceunlock";
    /**
     * LAUNCHER and CHOOSER are not part of the app; home() registers them in the shadow
     * PackageManager as HOME handlers.
     */
    private static final ComponentName CAPTURE = new ComponentName(PKG, PKG + ".CaptureHomeKeyActivity"),
            ALIAS1 = new ComponentName(PKG, PKG + ".CaptureHomeKeyAlias1"),
            ALIAS2 = new ComponentName(PKG, PKG + ".CaptureHomeKeyAlias2"),
            LAUNCHER = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"),
            CHOOSER = new ComponentName("android", "com.android.internal.app.ResolverActivity");

    private final Application app = RuntimeEnvironment.getApplication();
    private final LockStateManager lsm = LockStateManager.getInstance();
    private final PackageManager pm = app.getPackageManager();
    private ShadowPowerManager power;
    private TelephonyManager phone;

    @Before
    public void phoneWithAPin() throws Exception {
        // An empty pin_filename in internal storage is all the backup PIN these tests need; with
        // the delay at 0, a screen-off locks at once.
        new File(app.getFilesDir(), "pin_filename").createNewFile();
        delay("0");
        power = shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Settings' choice of screen-off delay, in seconds. */
    private void delay(String seconds) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_lock_screen_off_delay), seconds).commit();
    }

    /**
     * Returns the class name of the most recent start, or null when there was none; clearing keeps
     * older starts away from the next call.
     */
    private String started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void screen(boolean on) {
        // Changes the shadow power state, then idles the main looper so whatever the change
        // delivers or posts runs before the next check.
        power.turnScreenOn(on);
        ShadowLooper.idleMainLooper();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Screen on followed by ACTION_USER_PRESENT, the order in which the device reports a user
     * coming back.
     */
    private void present() {
        screen(true);
        broadcast(Intent.ACTION_USER_PRESENT);
    }

    /**
     * HOME resolves to the answer, as Android's does to the default home screen, or to its
     * chooser (ResolverActivity) while no default is set.
     */
    private void home(ComponentName answer) {
        ShadowPackageManager shadow = shadowOf(pm);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // Both handlers get the HOME filter, and their earlier preferred choices are cleared, as
        // are the app's, so only the latest answer is preferred.
        for (ComponentName other : new ComponentName[] {LAUNCHER, CHOOSER}) {
            shadow.addActivityIfNotPresent(other);
            shadow.addIntentFilterForActivity(other, home);
            pm.clearPackagePreferredActivities(other.getPackageName());
        }
        pm.clearPackagePreferredActivities(PKG);
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, answer);
    }

    private int state(ComponentName component) {
        // Returns one of PackageManager's COMPONENT_ENABLED_STATE values.
        return pm.getComponentEnabledSetting(component);
    }

    private void unlock() {
        lsm.setFinishUnlockActivity(app, EnumLockState.UNLOCKED);
    }

    @Test
    public void bootLocksAndStartsTheServiceThatLocksOnScreenOff() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Boot locks both the current and the initial lock state.
        assertEquals(EnumLockState.LOCKED, lsm.getLockState(app));
        assertEquals(EnumLockState.LOCKED, lsm.getInitialLockState(app));
        // Robolectric's JobScheduler keeps the job without running it: the work it would hand
        // OnBootService is the service intent that OnBootReceiver enqueued.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(OnBootService.class.getName(),
                jobs.getPendingJob(OnBootService.JOB_ID).getService().getClassName());
        // The work comes back to a new process, in which enqueueWork never ran
        OnBootService.mContext = null;
        // With the context cleared, the service must still start UnlockService from the work
        // intent alone.
        Robolectric.buildService(OnBootService.class).create().get()
                .onHandleWork(new Intent(app, UnlockService.class));
        assertEquals(UnlockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The activity started meanwhile, built from its own intent, must lead to
        // VerifyUnlockActivity.
        Robolectric.buildActivity(UnlockActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(VerifyUnlockActivity.class.getName(), started());

        // Once UnlockService runs, turning the screen off with the 0-second delay locks again.
        Robolectric.buildService(UnlockService.class).create().startCommand(0, 1);
        unlock();
        screen(false);
        assertEquals(EnumLockState.LOCKED, lsm.getLockState(app));
    }

    @Test
    public void screenOffLocksOnlyOnceTheDelayHasPassed() {
        delay("60");
        Robolectric.buildService(UnlockService.class).create();
        unlock();
        screen(false);
        long off = lsm.getLastScreenLockTime(app);
        // The time is stored in whole seconds; the delta of 1 allows the second to tick over
        // between the two clock reads.
        assertEquals(System.currentTimeMillis() / 1000, off, 1);
        // The app's clock is the real one: the stored time is moved back for the time passing.
        lsm.setLastScreenLockTime(app, off - 59);
        // 59 seconds against a 60-second delay: since 59 < 60, coming back keeps the phone
        // unlocked and starts nothing.
        present();
        assertEquals(EnumLockState.UNLOCKED, lsm.getLockState(app));
        assertNull(started());

        screen(false);
        // Now the time is moved back exactly 60 seconds, which reaches the delay.
        off = lsm.getLastScreenLockTime(app) - 60;
        lsm.setLastScreenLockTime(app, off);
        // Turning the screen on and off again without the user coming back must not overwrite that
        // stored time.
        screen(true);
        screen(false);
        assertEquals(off, (long) lsm.getLastScreenLockTime(app));
        present();
        // At 60 of 60 seconds the phone locks, and EnableCaptureHomeKeyActivity is started.
        assertEquals(EnumLockState.LOCKED, lsm.getLockState(app));
        assertEquals(EnableCaptureHomeKeyActivity.class.getName(), started());
    }

    @Test
    public void aCallKeepsItUnlockedAndTheEndOfALockedCallLocks() {
        Robolectric.buildService(UnlockService.class).create();
        unlock();
        present();
        // A start of UnlockService must be recorded by the time the user is back.
        assertEquals(UnlockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Screen off during a call (OFFHOOK) leaves the phone unlocked, and the call ending does
        // not lock it either.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        screen(false);
        assertEquals(EnumLockState.UNLOCKED, lsm.getLockState(app));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(EnumLockState.UNLOCKED, lsm.getLockState(app));

        screen(true);
        screen(false);
        // Screen off outside a call locks; a call that rings and ends while the screen is off
        // starts nothing.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(EnumLockState.LOCKED, lsm.getLockState(app));
        assertNull(started());
        // A call ending with the screen on, while locked, starts EnableCaptureHomeKeyActivity.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        screen(true);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(EnableCaptureHomeKeyActivity.class.getName(), started());
    }

    @Test
    public void homeWhileLockedLeadsToVerifyAndStepsAsideUnlocked() {
        home(CAPTURE);
        UnlockActivity.disableCaptureHomeKeyActivity(app, false);
        // With CAPTURE as the preferred HOME, EnableCaptureHomeKeyActivity enables CAPTURE and
        // starts it.
        Robolectric.buildActivity(EnableCaptureHomeKeyActivity.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(CAPTURE));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureHomeKeyActivity.class.getName(), home.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureHomeKeyActivity.class, home).setup().get();
        // While locked, the capture activity stays open and starts UnlockActivity, which leads to
        // verify.
        assertFalse(capture.isFinishing());
        Intent unlocking = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(UnlockActivity.class, unlocking).setup();
        assertEquals(VerifyUnlockActivity.class.getName(), started());

        unlock();
        // Once unlocked, both activities finish as soon as they are built again, CAPTURE is
        // disabled and nothing is started.
        assertTrue(Robolectric.buildActivity(CaptureHomeKeyActivity.class, home).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(UnlockActivity.class, unlocking).setup().get().isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(CAPTURE));
        assertNull(started());
        // While unlocked, EnableCaptureHomeKeyActivity sends the user to the main activity and
        // leaves CAPTURE disabled.
        Robolectric.buildActivity(EnableCaptureHomeKeyActivity.class).setup();
        assertEquals(ICEUnlockMainActivity.class.getName(), started());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(CAPTURE));
    }

    @Test
    public void theChooserAndAnotherLauncherLeadWhereTheCodeSays() {
        home(CHOOSER);
        // With no default home set, the user is sent to pick one, and both aliases stay disabled.
        Robolectric.buildActivity(EnableCaptureHomeKeyActivity.class).setup();
        assertEquals(SetCaptureHomeKeyActivityAsDefault.class.getName(), started());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ALIAS1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ALIAS2));
        Activity set = Robolectric.buildActivity(SetCaptureHomeKeyActivityAsDefault.class).setup().get();
        set.findViewById(R.id.dialog_capture_home_button).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(set.isFinishing());
        assertTrue(Robolectric.buildActivity(CaptureHomeKeyActivity.class).setup().get().isFinishing());

        home(LAUNCHER);
        ActivityController<EnableCaptureHomeKeyActivity> enable =
                Robolectric.buildActivity(EnableCaptureHomeKeyActivity.class).setup();
        // With another launcher as the default, the activity finishes without starting anything
        // and CAPTURE stays disabled.
        assertTrue(enable.get().isFinishing());
        assertNull(started());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(CAPTURE));
        int alias1 = state(ALIAS1);
        // Read with ENABLED as 1 and DISABLED as 2, 3 minus one state gives the other: if ALIAS1
        // is 1 then ALIAS2 must be 2. Each pause and resume swaps the two.
        assertEquals(3 - alias1, state(ALIAS2));
        enable.pause().resume();
        assertEquals(3 - alias1, state(ALIAS1));
        assertEquals(alias1, state(ALIAS2));

        // Shutdown disables both aliases and CAPTURE.
        broadcast(Intent.ACTION_SHUTDOWN);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ALIAS1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ALIAS2));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(CAPTURE));
    }

    @Test
    public void backAndPauseWhileLockedReturnToVerifyUnlessInACall() {
        ActivityController<NoPauseAllowedActivity> screen =
                Robolectric.buildActivity(NoPauseAllowedActivity.class).setup();
        // A full BACK press while locked starts verify and keeps this activity open.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(VerifyUnlockActivity.class.getName(), started());
        assertFalse(screen.get().isFinishing());
        // Pausing, unlike BACK, finishes the activity.
        screen.resume().pause();
        assertTrue(screen.get().isFinishing());
        // The main thread stays free: verify comes back once the 250 ms recheck is due
        ShadowLooper.idleMainLooper();
        assertNull(started());
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(VerifyUnlockActivity.class.getName(), started());

        // Here present() starts EnableCaptureHomeKeyActivity; that start is consumed so the last
        // check sees only what the pause does.
        present();
        assertEquals(EnableCaptureHomeKeyActivity.class.getName(), started());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // During a call a pause starts nothing, even after idling.
        Robolectric.buildActivity(NoPauseAllowedActivity.class).setup().pause();
        ShadowLooper.idleMainLooper();
        assertNull(started());
    }
}
