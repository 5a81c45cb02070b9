/*
 * Robolectric tests of the rate prompt, the ad banner on the verify and PIN screens, the help tips
 * page and the full-screen video. Each rate test loops over both rate screen classes and drives
 * them through the shared "apprater" preferences: fifteenthLaunch resets them and launches until
 * the dialog shows, press picks a button, and launch checks whether the next launch asks again.
 * started pops the next activity intent, so each assertion sees only what the step before it
 * started. Before each test the device and a licence are prepared afresh.
 */
package com.talretor.iceunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.millennialmedia.android.MMSDK;
import com.talretor.iceunlock.util.EnrolledFingerprintDetails;
import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.verify.VerifyUnlockActivity;
import com.talretor.onyx.FingerCamera;
import com.talretor.onyx.FingerPhotos;
import com.talretor.onyx.core;
import com.talretor.onyx.licensing.LicenseTest;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

/** Jobs 12 to 14: tips and the full-screen video, rating the app, the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Two rate screens from different packages; each test runs on both, so both must behave the
     * same.
     */
    private static final Class<?>[] RATERS = {com.talretor.iceunlock.util.RateAppActivity.class,
            com.talretor.iceunlocklibrary.util.RateAppActivity.class};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rate screens keep launch_count and remind_me_later here; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences rater = app.getSharedPreferences("apprater", 0);

    /** The verify screen validates the licence: its request goes to the stand-in, as in LicenseTest. */
    @BeforeClass
    public static void standInOnLoopback() throws Exception {
        LicenseTest.standInOnLoopback();
    }

    @AfterClass
    public static void systemSettings() throws Exception {
        LicenseTest.systemSettings();
    }

    @Before
    public void device() {
        StartApp.device(app);
        LicenseTest.newLicense(app);
    }

    private Intent started() {
        // Null when nothing was started. Clearing keeps an intent from being seen again by a later
        // call.
        Intent next = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return next;
    }

    /** One launch of the rate screen: its dialog, or null when the screen closed at once */
    private Dialog launch(Class<?> rateScreen) {
        // setup() takes the activity through create, start and resume, so a dialog shown in those
        // callbacks exists by the next line.
        Activity activity = Robolectric.buildActivity(rateScreen.asSubclass(Activity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return an earlier launch's dismissed dialog, so only a showing one
        // counts.
        dialog = dialog != null && dialog.isShowing() ? dialog : null;
        // A launch either shows the dialog and stays open, or shows nothing and finishes.
        assertEquals(dialog == null, activity.isFinishing());
        return dialog;
    }

    /** Text 0, then "Rate", "Remind me later", "No, thanks" */
    private void press(Dialog dialog, int button) {
        ((ViewGroup) dialog.findViewById(1).getParent()).getChildAt(button).performClick();
        assertFalse(dialog.isShowing());
    }

    private Dialog fifteenthLaunch(Class<?> rateScreen) {
        // Clearing resets the count, so launches 1 to 14 must stay silent and the 15th must ask.
        rater.edit().clear().commit();
        for (int launch = 1; launch < 15; launch++) {
            assertNull(launch(rateScreen));
        }
        return launch(rateScreen);
    }

    @Test
    public void bothRatersAskOnThe15thLaunchAndRateOpensTheStoreForGood() {
        for (Class<?> rateScreen : RATERS) {
            press(fifteenthLaunch(rateScreen), 1);
            Intent store = started();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.talretor.iceunlock", store.getDataString());
            // The 16th launch asks nothing and launch_count stays at 15, so after Rate the
            // launches are no longer counted.
            assertNull(launch(rateScreen));
            assertEquals(15, rater.getLong("launch_count", 0));
        }
    }

    @Test
    public void remindMeLaterWaitsADayAndNoThanksEndsTheAsking() {
        for (Class<?> rateScreen : RATERS) {
            press(fifteenthLaunch(rateScreen), 2);
            assertNull(launch(rateScreen));
            long pressed = rater.getLong("remind_me_later", 0);
            // Backdating the press by a day less a minute leaves 23 h 59 min elapsed, too soon, so
            // launch 17 stays silent.
            rater.edit().putLong("remind_me_later", pressed - DAY + 60000).commit();
            assertNull(launch(rateScreen));
            // Backdated a full day, launch 18 asks again. After No, thanks, launch 19 is silent
            // and the count stays at 18.
            rater.edit().putLong("remind_me_later", pressed - DAY).commit();
            press(launch(rateScreen), 3);
            assertNull(launch(rateScreen));
            assertEquals(18, rater.getLong("launch_count", 0));
            assertNull(started());
        }
    }

    @Test
    public void lockedVerifyScreenCountsABannerTapAndReturnsToVerify() throws Exception {
        // Sets up a locked device with an enrolled template from a loop photo, a template version,
        // a PIN file and the LOCKED state, so the verify screen opens with a banner.
        FingerCamera.install();
        assertTrue(OpenCVLoader.initDebug());
        Mat processed = new Mat();
        core.preprocessFingerprint(FingerPhotos.photo(FingerPhotos.LOOP, 0, 0, 1), processed);
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("enrolled_template.bin", 0))) {
            out.writeObject(core.generateFingerprintTemplate(processed));
        }
        EnrolledFingerprintDetails.setPreferencesTemplateVersion(app);
        new File(app.getFilesDir(), "pin_filename").createNewFile();
        LockStateManager.getInstance().setFinishUnlockActivity(app, EnumLockState.LOCKED);

        Activity verify = Robolectric.buildActivity(VerifyUnlockActivity.class).setup().get();
        View banner = verify.findViewById(MMSDK.getDefaultAdId());
        assertEquals(320, banner.getWidth());
        // Clearing first makes entry 0 under GAv3 the tap's event.
        ShadowLog.clear();
        banner.performClick();
        assertTrue(ShadowLog.getLogsForTag("GAv3").get(0).msg.contains("&el=Ads Clicked"));
        // While locked, a banner tap starts the verify screen again.
        assertEquals(VerifyUnlockActivity.class.getName(), started().getComponent().getClassName());
    }

    /** The widest of leaderboard, medium and banner that the screen fits, in dp; unlocked, a tap stays put */
    @Test
    public void pinScreenBannerTakesTheWidestSizeThatFits() {
        // Qualifiers paired with the expected pixel size. At xxhdpi's density of 3, 960x150 px is
        // a 320x50 dp banner. The other two screens use the default density of 1, where pixels
        // equal dp: 480x60 and 728x90.
        String[][] screens = {{"w360dp-xxhdpi", "960x150"}, {"w480dp", "480x60"}, {"w800dp-land", "728x90"}};
        for (String[] screen : screens) {
            RuntimeEnvironment.setQualifiers(screen[0]);
            // Unlocked, so the banner tap below must start nothing.
            LockStateManager.getInstance().setFinishUnlockActivity(app, EnumLockState.UNLOCKED);
            Activity pin = Robolectric.buildActivity(PINConfirmActivity.class).setup().get();
            View banner = pin.findViewById(MMSDK.getDefaultAdId());
            assertEquals(screen[1], banner.getWidth() + "x" + banner.getHeight());
            banner.performClick();
            assertNull(started());
        }
    }

    @Test
    public void helpShowsTheTipsPageAndTheVideoReadsNextAtItsEnd() throws Exception {
        Activity home = Robolectric.buildActivity(ICEUnlockMainActivity.class).setup().get();
        // Drops the intent the home screen starts when it is created, so the next started()
        // returns the tips intent.
        started();
        ((ListView) home.findViewById(R.id.listview)).performItemClick(null, 4, 4);
        // The tap on list item 4 yields the intent that starts the tips screen.
        Activity tips = Robolectric.buildActivity(TipsActivity.class, started()).setup().get();
        String url = shadowOf((WebView) tips.findViewById(R.id.tipsWebView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/tips.html", url);
        // Strips the asset prefix to open the same file from the app's assets and check its title.
        try (InputStream page = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<title>ICEunlock tips</title>"));
        }

        // Registers a launcher activity for the video app's package so the video screen finds it
        // installed.
        ComponentName youTube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(youTube);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(youTube, launcher);
        Activity video = Robolectric.buildActivity(FullScreenVideoActivity.class).setup().get();
        Button skip = (Button) video.findViewById(R.id.video_skip_button);
        // After 5 seconds the button still reads Skip; after 10 in all it reads Next.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Skip", skip.getText());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Next", skip.getText());
        skip.performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoScreenFinishesWithoutTheYouTubeApp() {
        // With no video app registered, the screen finishes during setup.
        Activity video = Robolectric.buildActivity(FullScreenVideoActivity.class).setup().get();
        assertTrue(video.isFinishing());
        // It also adds no fragment under that tag.
        assertNull(video.getFragmentManager().findFragmentByTag("NoPauseAllowedActivity"));
    }
}
