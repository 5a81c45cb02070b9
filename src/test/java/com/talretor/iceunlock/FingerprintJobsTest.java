/*
 * Drives the fingerprint jobs end to end under Robolectric. Activities are built by hand,
 * synthetic finger photos are fed to the capture fragment, and results are read from the lock
 * state, toasts, started activities and the enrolled template file. Setup loads OpenCV, prepares
 * the device and camera, and saves 1234 as the backup PIN, which every later PIN prompt here is
 * given. The helpers chain in order: wizard() reaches the first capture, enroll() feeds both
 * captures, and enrolledAndConfirmed() saves the template. finishTasks() waits out background
 * capture work, and start() consumes the last started activity and builds it from its intent.
 */
package com.talretor.iceunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talretor.iceunlock.ui.TemplateUpgradedDialogFragment;
import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.verify.VerifyUnlockActivity;
import com.talretor.iceunlock.wizardroid.enrollwizard.EnrollWizard;
import com.talretor.iceunlock.wizardroid.pinwizard.PINWizard;
import com.talretor.iceunlocklibrary.util.RateAppActivity;
import com.talretor.onyx.CaptureBehindLicence;
import com.talretor.onyx.FingerCamera;
import com.talretor.onyx.FingerPhotos;
import com.talretor.onyx.enroll.util.OnyxFragmentBuilder;
import com.talretor.onyx.licensing.LicenseTest;
import com.talretor.onyx.ui.OnyxFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;


/** Jobs 5, 6 and 7: enroll a fingerprint from the home menu, unlock with it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Mat finger;
    /**
     * Internal file whose presence the tests take as the sign of an enrollment:
     * enrolledAndConfirmed leads to it existing, and a confirmed delete removes it.
     */
    private final File enrolled = new File(app.getFilesDir(), "enrolled_template.bin");

    /** Captures ask the licence server: the device's proxy is its stand-in, as in LicenseTest. */
    @BeforeClass
    public static void standInOnLoopback() throws Exception {
        LicenseTest.standInOnLoopback();
    }

    @AfterClass
    public static void systemSettings() throws Exception {
        LicenseTest.systemSettings();
    }

    /** A phone with its camera and a backup PIN made in the PIN wizard; a new License each time. */
    @Before
    public void phoneWithPIN() throws Exception {
        LicenseTest.newLicense(app);
        // initDebug returns false if OpenCV's native code cannot load; failing here stops the test
        // before any Mat is built.
        assertTrue(OpenCVLoader.initDebug());
        finger = FingerPhotos.photo(FingerPhotos.LOOP, 0, 0, 1);
        StartApp.device(app);
        FingerCamera.install();
        Activity wizard = Robolectric.buildActivity(PINWizard.class).setup().get();
        // Two rounds, the first entry and then its confirmation, each followed by idling so the
        // wizard moves on before the next text is typed.
        for (int i = 0; i < 2; i++) {
            type(wizard, "1234");
            wizard.findViewById(R.id.buttonContinue).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Drops the activities started during setup, so the first start() in a test sees only what
        // the test itself caused.
        shadowOf(app).clearNextStartedActivities();
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.pin_editText)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first so a dialog added by a pending fragment transaction can be found by tag; a wrong
     * tag gives a null dialog and a NullPointerException fails the test.
     */
    private static void accept(Activity activity, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity started last (earlier ones dropped) must be of this type; it is started. */
    private <T extends Activity> T start(Class<T> type) {
        Intent last = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        // The intent is null when nothing was started, so the assertion fails naming the expected
        // class instead of throwing.
        assertEquals(type.getName(), last == null ? null : last.getComponent().getClassName());
        return Robolectric.buildActivity(type, last).setup().get();
    }

    private static OnyxFragment onyx(Activity activity) {
        return (OnyxFragment) activity.getFragmentManager().findFragmentByTag(OnyxFragmentBuilder.TAG);
    }

    private static void finishTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in submission order, so the countdown runs only
        // after every AsyncTask already queued. await blocks the test thread until then, and
        // idling the main looper afterwards delivers what those tasks posted back, such as
        // onPostExecute.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        ShadowLooper.idleMainLooper();
    }

    /** The finger held still before the camera until its picture is taken; the licence refuses it. */
    private void captureRefused(Activity activity) throws Exception {
        // The frames and the focus call go in this fixed order around a one-second sleep on the
        // test thread; the sleep lets real time pass but does not advance the looper clock.
        FingerCamera camera = new FingerCamera(onyx(activity));
        camera.frame(finger);
        Thread.sleep(1000);
        camera.frame(finger);
        camera.frame(finger);
        camera.focus(true);
        camera.frame(finger);
        camera.frame(finger);
        assertTrue(camera.takePicture(finger));
        finishTasks();
        camera.release();
    }

    /** Behind the licence: what the capture task computes from the photo, handed to the capture's callbacks. */
    private static void capture(Activity activity, Mat photo) throws Exception {
        // mCaptureConfig is private to the fragment and is read by reflection; finishTasks then
        // waits for the task and delivers its result to the screen.
        CaptureBehindLicence.capture(FingerCamera.picture(photo),
                ReflectionHelpers.getField(onyx(activity), "mCaptureConfig"));
        finishTasks();
    }

    /** While locked, UnlockActivity (behind the HOME key) opens the lock screen */
    private Activity lockScreen() {
        assertEquals(EnumLockState.LOCKED, LockStateManager.getInstance().getLockState(app));
        Robolectric.buildActivity(UnlockActivity.class).setup();
        return start(VerifyUnlockActivity.class);
    }

    private ListView menu() {
        // Builds a new main activity on each call, so its menu reflects the current files: item 1
        // is disabled before an enrollment and enabled after it.
        return (ListView) Robolectric.buildActivity(ICEUnlockMainActivity.class).setup().get().findViewById(R.id.listview);
    }

    /** Home menu, enroll, the backup PIN again: the wizard, past its introduction, at the first capture */
    private Activity wizard() {
        ListView menu = menu();
        menu.performItemClick(null, 0, 0);
        accept((Activity) menu.getContext(), "ICEUnlockMainActivity");
        type(start(PINConfirmActivity.class), "1234");
        Activity wizard = start(EnrollWizard.class);
        // The begin button leaves the wizard's first page; the helpers after it expect the capture
        // fragment to be on screen.
        click(wizard, R.id.enroll_begin_button);
        return wizard;
    }

    /** The first capture verified, the second taken: the wizard at its last step */
    private Activity enroll(Activity wizard, Mat second) throws Exception {
        // The first capture is always the @Before photo; the second, given by the caller, decides
        // whether the two match.
        capture(wizard, finger);
        click(wizard, R.id.preview_enroll_button_verify_this_fingerprint_button);
        capture(wizard, second);
        return wizard;
    }

    private static String status(Activity wizard) {
        return ((TextView) wizard.findViewById(R.id.match_status_textView)).getText().toString();
    }

    private void enrolledAndConfirmed(Activity wizard) throws Exception {
        assertEquals("Match confirmed.", status(wizard));
        // Confirming starts background work, and finishTasks waits for it before the dialog tagged
        // EnrollStep5 is looked up and accepted.
        click(wizard, R.id.confirm_or_fail_button);
        finishTasks();
        accept(wizard, "EnrollStep5");
    }

    @Test
    public void enrollingTheSameFingerTwiceEnrollsIt() throws Exception {
        assertFalse(menu().getAdapter().isEnabled(1));
        // External storage unmounted: the enrollment, an internal file, is saved all the same
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity wizard = wizard();
        // A refused capture only shows the licence toast; the wizard stays at the first capture,
        // and the enrollment then goes on through capture().
        captureRefused(wizard);
        assertEquals("License is not valid.", ShadowToast.getTextOfLatestToast());
        // The second photo is the same LOOP pattern made with other arguments, and it matches the
        // first.
        enrolledAndConfirmed(enroll(wizard, FingerPhotos.photo(FingerPhotos.LOOP, 20, -10, 1.1)));
        assertTrue(wizard.isFinishing());
        assertTrue(enrolled.exists());
        assertTrue(menu().getAdapter().isEnabled(1));
    }

    @Test
    public void reshootCapturesAgainAndAnotherFingerIsNotEnrolled() throws Exception {
        Activity wizard = wizard();
        capture(wizard, FingerPhotos.photo(FingerPhotos.WHORL, 0, 0, 1));
        click(wizard, R.id.reshoot_button);
        assertEquals(null, wizard.findViewById(R.id.reshoot_button));
        // The first capture taken again decides the match
        assertEquals("Match failed.", status(enroll(wizard, FingerPhotos.photo(FingerPhotos.WHORL, 0, 0, 1))));
        // On a failed match this button leads back to the main activity, and no template is
        // written.
        click(wizard, R.id.confirm_or_fail_button);
        start(ICEUnlockMainActivity.class);
        assertFalse(enrolled.exists());
    }

    @Test
    public void theEnrolledFingerUnlocksAndAnotherDoesNot() throws Exception {
        enrolledAndConfirmed(enroll(wizard(), FingerPhotos.photo(FingerPhotos.LOOP, 20, -10, 1.1)));
        // The screen-off broadcast goes straight to the receiver, after which lockScreen()
        // requires the LOCKED state.
        new OnScreenOnReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Activity verify = lockScreen();
        captureRefused(verify);
        assertFalse(verify.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // A different pattern from the enrolled LOOP gives no match, and the lock screen stays.
        capture(verify, FingerPhotos.photo(FingerPhotos.WHORL, 0, 0, 1));
        assertFalse(verify.isFinishing());
        // Capture starts again: the reticle, hidden while capturing, shows
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(onyx(verify), "mReticleView")).getVisibility());
        verify.findViewById(R.id.base_layout_btn_help).performClick();
        assertEquals(TipsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        verify.findViewById(R.id.base_layout_btn_keypad).performClick();
        assertEquals(PINConfirmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EnumLockState.LOCKED, LockStateManager.getInstance().getLockState(app));

        capture(verify, FingerPhotos.photo(FingerPhotos.LOOP, -20, 10, 0.9));
        assertTrue(verify.isFinishing());
        assertEquals(EnumLockState.UNLOCKED, LockStateManager.getInstance().getLockState(app));
        // A successful unlock also disables CaptureHomeKeyActivity in the PackageManager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, CaptureHomeKeyActivity.class)));
        start(RateAppActivity.class);
    }

    @Test
    public void withoutAnEnrollmentTheLockScreenHandsOverToThePIN() throws Exception {
        // With nothing enrolled, the lock screen finishes at once and the PIN screen is started,
        // without a toast.
        assertTrue(lockScreen().isFinishing());
        start(PINConfirmActivity.class);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // An enrollment of an older template version
        enrolled.createNewFile();
        // With the empty file in place, the lock screen still finishes and hands over to the PIN
        // screen, now with the template-upgraded toast.
        assertTrue(lockScreen().isFinishing());
        Activity pin = start(PINConfirmActivity.class);
        assertEquals(app.getString(R.string.dialog_template_upgraded_message), ShadowToast.getTextOfLatestToast());
        type(pin, "1234");
        ShadowLooper.idleMainLooper();
        assertTrue(pin.getFragmentManager().findFragmentByTag("PINOverrideFragment") instanceof TemplateUpgradedDialogFragment);
    }

    @Test
    public void deleteRemovesTheEnrollmentOnceTheFingerOrPINConfirmsIt() throws Exception {
        enrolledAndConfirmed(enroll(wizard(), finger));
        ListView menu = menu();
        menu.performItemClick(null, 1, 1);
        accept((Activity) menu.getContext(), "ICEUnlockMainActivity");
        Activity verify = start(VerifyUnlockActivity.class);
        // The keypad passes the deletion on to the PIN screen as the deleteEnrolledFingerprint
        // extra; opening that screen alone deletes nothing yet.
        verify.findViewById(R.id.base_layout_btn_keypad).performClick();
        assertTrue(start(PINConfirmActivity.class).getIntent().getBooleanExtra("deleteEnrolledFingerprint", false));
        assertTrue(enrolled.exists());

        // A matching finger on the lock screen deletes the file, and a new menu disables item 1
        // again.
        capture(verify, FingerPhotos.photo(FingerPhotos.LOOP, 10, 10, 1));
        assertFalse(enrolled.exists());
        assertFalse(menu().getAdapter().isEnabled(1));
    }
}
