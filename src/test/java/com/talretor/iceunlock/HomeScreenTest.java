/*
 * Checks the first-run, disclaimer, backup PIN and settings flows by building activities under
 * Robolectric and reading the dialogs, toasts, preferences and internal files they leave. Each
 * test begins from StartApp.device(app). dialog() finds a shown dialog fragment by class, and
 * accept() presses its positive button. started() consumes the last started activity and checks
 * its class, while createPIN() and confirmPIN() drive the PIN screens by typing into pin_editText.
 * Saved PINs are checked by reading the salt and PIN files and recomputing the salted SHA-1.
 */
package com.talretor.iceunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.millennialmedia.android.MMSDK;
import com.talretor.iceunlock.ui.BeginEnrollDialogFragment;
import com.talretor.iceunlock.ui.CreatePINDialogFragment;
import com.talretor.iceunlock.ui.DeleteEnrolledDialogFragment;
import com.talretor.iceunlock.ui.NoCameraOrNoFlashDialogFragment;
import com.talretor.iceunlock.ui.ReUsePINDialogFragment;
import com.talretor.iceunlock.util.CalculateSHA1;
import com.talretor.iceunlock.util.DisclaimerUtil;
import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.verify.VerifyUnlockActivity;
import com.talretor.iceunlock.viewpager.AboutViewPagerActivity;
import com.talretor.iceunlock.wizardroid.enrollwizard.EnrollWizard;
import com.talretor.iceunlock.wizardroid.pinwizard.PINWizard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectInputStream;

/** Jobs 1 to 4 and 8: first run, the disclaimer, the backup PIN, the switch and Settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        StartApp.device(app);
    }

    private Activity home() {
        return Robolectric.buildActivity(ICEUnlockMainActivity.class).setup().get();
    }

    private DialogFragment dialog(Activity activity, Class<? extends DialogFragment> type) {
        // Idles first so dialogs shown through pending fragment transactions are attached; it
        // returns the first fragment of the type, or null, which the first test uses to check that
        // a dialog is absent.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private void accept(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity started last (the earlier ones are dropped) must be of this type. */
    private Intent started(Class<? extends Activity> type) {
        // Consumes the most recent start; when nothing was started the intent is null, and the
        // assertion fails naming the expected class.
        Intent last = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        assertEquals(type.getName(), last == null ? null : last.getComponent().getClassName());
        return last;
    }

    /**
     * Position and id are both the item index; the tests use 0 for enroll, 1 for delete, 2 for the
     * PIN change, 3 for Settings, 4 for Tips and 5 for About.
     */
    private void select(Activity home, int item) {
        ((ListView) home.findViewById(R.id.listview)).performItemClick(null, item, item);
    }

    private void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.pin_editText)).setText(text);
    }

    private Button button(Activity activity) {
        return (Button) activity.findViewById(R.id.buttonContinue);
    }

    /**
     * Types the first entry, continues, and idles so the wizard moves to its confirmation page,
     * then types and continues again; the wizard is returned so callers can check whether it
     * finished.
     */
    private Activity createPIN(String pin, String confirm) {
        Activity wizard = Robolectric.buildActivity(PINWizard.class).setup().get();
        type(wizard, pin);
        button(wizard).performClick();
        ShadowLooper.idleMainLooper();
        type(wizard, confirm);
        button(wizard).performClick();
        return wizard;
    }

    private Activity confirmPIN(Intent intent, String pin) {
        // setClass points the given intent, with any extras it carries, at PINConfirmActivity;
        // typing the PIN alone triggers the check, so no click follows.
        Activity confirm = Robolectric.buildActivity(PINConfirmActivity.class,
                intent.setClass(app, PINConfirmActivity.class)).setup().get();
        type(confirm, pin);
        return confirm;
    }

    private String read(String file) throws Exception {
        // Each of these files holds one serialized String, read back with ObjectInputStream; a
        // missing file throws.
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput(file))) {
            return (String) in.readObject();
        }
    }

    @Test
    public void firstRunLeadsFromDisclaimerToPINToEnroll() {
        Activity home = home();
        started(ICEunlockDisclaimerActivity.class);
        // With the default camera setup there is no camera dialog, and the first-run dialog asks
        // for a backup PIN.
        assertNull(dialog(home, NoCameraOrNoFlashDialogFragment.class));
        accept(dialog(home, CreatePINDialogFragment.class));
        started(PINWizard.class);

        createPIN("1234", "1234");
        // Once a PIN is saved, a new home screen offers to begin enrollment instead.
        accept(dialog(home(), BeginEnrollDialogFragment.class));
        started(EnrollWizard.class);

        // Without the flash feature, the home screen shows the camera dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        assertNotNull(dialog(home(), NoCameraOrNoFlashDialogFragment.class));
        // No camera at all, though a flash is reported
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCamera.clearCameraInfo();
        assertNotNull(dialog(home(), NoCameraOrNoFlashDialogFragment.class));
    }

    @Test
    public void disclaimerNeedsTheBoxAndDisclaimerUtilBothFlags() {
        Activity disclaimer = Robolectric.buildActivity(ICEunlockDisclaimerActivity.class).setup().get();
        disclaimer.findViewById(R.id.disclaimer_button).performClick();
        // Without the box checked, the button only toasts and the activity stays.
        assertEquals("You must accept the license agreement to continue.", ShadowToast.getTextOfLatestToast());
        assertFalse(disclaimer.isFinishing());

        ((CheckBox) disclaimer.findViewById(R.id.disclaimer_checkbox)).setChecked(true);
        disclaimer.findViewById(R.id.disclaimer_button).performClick();
        assertTrue(disclaimer.isFinishing());
        // Accepting leaves the lock enabled and the screen-off delay at 0.
        assertFalse(LockStateManager.getInstance().getPrefAppIsDisabled(app));
        assertEquals(0, LockStateManager.getInstance().getScreenOffDelayPreference(app));

        Activity home = home();
        // The new home screen starts nothing by itself, yet DisclaimerUtil reports false and
        // starts the disclaimer until the disclaimer_v2 preference is also true.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new DisclaimerUtil().checkDisclaimerIsAccepted(home));
        started(ICEunlockDisclaimerActivity.class);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.disclaimer_v2), true).commit();
        assertTrue(new DisclaimerUtil().checkDisclaimerIsAccepted(home));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pinWizardKeepsTheLengthRuleAndWritesTheSaltedHash() throws Exception {
        Activity wizard = Robolectric.buildActivity(PINWizard.class).setup().get();
        // Continue is disabled below four digits: 123 disables it and 1234 enables it.
        type(wizard, "123");
        assertFalse(button(wizard).isEnabled());
        type(wizard, "1234");
        assertTrue(button(wizard).isEnabled());

        createPIN("1234", "4321");
        assertEquals("PINs do not match.", ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation leaves no backup PIN.
        assertFalse(LockStateManager.getInstance().backupPINExists(app));

        assertTrue(createPIN("1234", "1234").isFinishing());
        // The stored PIN is the SHA-1 of the stored salt followed by the PIN, for example
        // makeSHA1(salt + "1234").
        assertEquals(CalculateSHA1.makeSHA1(read("salt_filename") + "1234"), read("pin_filename"));

        // Item 2 asks for the current PIN; typing it finishes the prompt and opens the PIN wizard
        // for a new one.
        select(home(), 2);
        Activity confirm = confirmPIN(started(PINConfirmActivity.class), "1234");
        assertTrue(confirm.isFinishing());
        started(PINWizard.class);

        // External storage unmounted: the new PIN and its salt, internal files, replace the old
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(createPIN("5678", "5678").isFinishing());
        assertEquals(CalculateSHA1.makeSHA1(read("salt_filename") + "5678"), read("pin_filename"));
    }

    @Test
    public void pinUnlocksOnlyWhenRightAndDoesWhatTheExtrasName() throws Exception {
        createPIN("1234", "1234");
        Activity confirm = confirmPIN(new Intent(), "9999");
        // Pressing continue with a wrong PIN toasts and keeps the screen open; typing the right
        // one finishes it without a click.
        button(confirm).performClick();
        assertEquals("Incorrect PIN.", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        type(confirm, "1234");
        assertTrue(confirm.isFinishing());

        Activity home = home();
        select(home, 0);
        // With a PIN already set, enroll first offers to reuse it and confirms it before
        // EnrollWizard starts.
        accept(dialog(home, ReUsePINDialogFragment.class));
        confirmPIN(started(PINConfirmActivity.class), "1234");
        started(EnrollWizard.class);

        File enrolled = new File(app.getFilesDir(), "enrolled_template.bin");
        enrolled.createNewFile();
        select(home, 1);
        accept(dialog(home, DeleteEnrolledDialogFragment.class));
        // The extras of the intent that started the lock screen are copied to the PIN screen, so
        // the right PIN deletes the enrollment and returns to the main activity.
        confirmPIN(new Intent().putExtras(started(VerifyUnlockActivity.class)), "1234");
        assertFalse(enrolled.exists());
        started(ICEUnlockMainActivity.class);

        // Paused and resumed again (the screen turned off and on): one banner, and one unlock
        ActivityController<PINConfirmActivity> again = Robolectric.buildActivity(PINConfirmActivity.class,
                new Intent(app, PINConfirmActivity.class).putExtra("start_pin_wizard", true)).setup();
        // pause() then resume() runs the resume step a second time; counting the children whose id
        // is the default ad id checks that the banner was added only once.
        again.pause().resume();
        ViewGroup layout = (ViewGroup) again.get().findViewById(R.id.pin_override_relative_layout);
        int banners = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            banners += layout.getChildAt(i).getId() == MMSDK.getDefaultAdId() ? 1 : 0;
        }
        assertEquals(1, banners);
        shadowOf(app).clearNextStartedActivities();
        type(again.get(), "1234");
        // The start_pin_wizard extra makes the right PIN start PINWizard, and the null after it
        // shows that it was started only once.
        assertEquals(PINWizard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The delete_pin extra makes the right PIN remove the backup PIN.
        confirmPIN(new Intent().putExtra("delete_pin", true), "1234");
        assertFalse(LockStateManager.getInstance().backupPINExists(app));
    }

    @Test
    public void switchAndSettingsDecideTheLock() {
        Activity home = home();
        Switch onOff = (Switch) home.findViewById(R.id.on_off_switch);
        // The switch starts on and writes its inverse into the app-disabled preference.
        assertTrue(onOff.isChecked());
        onOff.setChecked(false);
        assertTrue(LockStateManager.getInstance().getPrefAppIsDisabled(app));
        onOff.setChecked(true);
        assertFalse(LockStateManager.getInstance().getPrefAppIsDisabled(app));

        select(home, 4);
        started(TipsActivity.class);
        select(home, 5);
        started(AboutViewPagerActivity.class);
        select(home, 3);
        Activity settings = Robolectric.buildActivity(ICEunlockPreferenceActivity.class,
                started(ICEunlockPreferenceActivity.class)).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // Settings does not show the lock-screen-disabled preference.
        assertNull(prefs.findPreference(app.getString(R.string.pref_lock_screen_disabled)));
        ListPreference delay = (ListPreference) prefs.findPreference(app.getString(R.string.pref_lock_screen_off_delay));
        delay.setValue("60");
        // The delay list stores seconds, so "60" shows as 1 minute.
        assertEquals("1 minute", delay.getSummary());
        // Locked 30 seconds ago with a 60-second delay: since 30 < 60, getUnlockActivityState
        // reports UNLOCKED.
        LockStateManager.getInstance().setLastScreenLockTime(app, System.currentTimeMillis() / 1000 - 30);
        assertEquals(EnumLockState.UNLOCKED, LockStateManager.getInstance().getUnlockActivityState(app));
    }
}
