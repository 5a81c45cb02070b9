/*
 * Exercises the enroll wizard's helpers under Robolectric: the ordering and hand mapping of
 * enrollment metrics, writing bitmaps to files and reading them back, the preview fade, runtime
 * permission requests and their dialogs, and the billing key helper's salt. Each test builds its
 * own activity or objects from the application context. Posted work, dialogs and animations move
 * on only when a test idles the main looper through shadowOf, so each idle call marks where queued
 * callbacks may run.
 */
package com.talretor.onyx.enroll.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.GooglePlayPublicKey;
import com.talretor.iceunlock.util.ConvertBitmapToJPG;
import com.talretor.iceunlock.util.RestoreProcessedBitmap;
import com.talretor.onyx.enroll.util.imageareas.EnumFinger;
import com.talretor.onyx.onyx_enroll_wizard.R;
import com.talretor.onyx.ui.reticles.Reticle.Orientation;
import com.talretor.onyx.util.FileWritingPermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every metric made here has the same first argument and finger, so only template quality
     * tells them apart in the ordering checks.
     */
    private static EnrollmentMetric metric(int templateQuality) {
        EnrollmentMetric metric = new EnrollmentMetric(1.0f, EnumFinger.LEFT_INDEX);
        metric.setTemplateQuality(templateQuality);
        return metric;
    }

    @Test
    public void metricsRankByTemplateQualityWithNoMetricLowest() {
        // good and asGood tie at 40. Because Collections.sort is stable, good stays before asGood,
        // so the input good, poor, asGood sorts to poor, good, asGood.
        EnrollmentMetric poor = metric(10), good = metric(40), asGood = metric(40);
        List<EnrollmentMetric> metrics = new ArrayList<>(List.of(good, poor, asGood));
        Collections.sort(metrics);
        assertEquals(List.of(poor, good, asGood), metrics);
        // compare is called on poor but ranks only its two arguments, and it returns exactly 1, 0
        // or -1: 40 against 10 gives 1, 40 against 40 gives 0, and 10 against 40 gives -1.
        assertEquals(List.of(1, 0, -1), List.of(poor.compare(good, poor), poor.compare(good, asGood), poor.compare(poor, good)));
        // A null metric ranks below any metric, even one of quality 0.
        assertEquals(1, metric(0).compareTo(null));
    }

    @Test
    public void eachFingerGivesItsHandItsTemplateLocationAndIsFoundByName() {
        ConvertEnumFingerToFingerLocation convert = new ConvertEnumFingerToFingerLocation();
        for (EnumFinger finger : EnumFinger.values()) {
            // The expected hand comes from the constant's name, so any finger not named LEFT... is
            // expected on the right hand.
            Orientation hand = finger.name().startsWith("LEFT") ? Orientation.LEFT : Orientation.RIGHT;
            assertEquals(hand, new EnrollmentMetric(1.0f, finger).getHandedness());
            // Each EnumFinger maps to the template location constant with the same name.
            assertEquals(finger.name(), convert.convertEnumFingerToFingerLocation(finger).name());
            // The string lookup accepts the lower-cased toString form and returns the very same
            // constant.
            assertSame(finger, EnrollmentMetric.convertStringToEnumFinger(finger.toString().toLowerCase()));
        }
        // No finger keeps the hand it had; no finger or an unknown name gives none
        EnrollmentMetric right = new EnrollmentMetric(1.0f, EnumFinger.RIGHT_RING);
        right.setFingerLocation(null);
        assertEquals(Orientation.RIGHT, right.getHandedness());
        assertNull(convert.convertEnumFingerToFingerLocation(null));
        assertNull(EnrollmentMetric.convertStringToEnumFinger("thumb"));
        assertNull(EnrollmentMetric.convertStringToEnumFinger(null));
    }

    @Test
    public void bitmapsWrittenToFilesAreRestoredAsTheEnrollWizardShowsThem() {
        // A blue and a skin-coloured patch in grey noise, which keeps the files many of the
        // object stream's 1 KB blocks long
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the noise the same on every run, and so also the file sizes and the decoded
        // JPEG.
        Random random = new Random(1);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                int grey = random.nextInt(256);
                // Blue fills x and y below 32 and is sampled at (16, 16). The skin patch spans x
                // 64 to 95 and y 32 to 63 and is sampled at its middle, (80, 48).
                bitmap.setPixel(x, y, x < 32 && y < 32 ? Color.BLUE : x >= 64 && x < 96 && y >= 32 && y < 64
                        ? Color.rgb(200, 80, 40) : Color.rgb(grey, grey, grey));
            }
        }
        // The JPEG the capture steps save and the preview steps restore
        assertNotNull(new ConvertBitmapToJPG(bitmap, new File(context.getFilesDir(), "first_processed_bitmap")).convertBitmapToJPG());
        // The file written under getFilesDir() is found by its bare name, so restoreBitmapFile
        // looks names up in the app's files directory.
        Bitmap jpeg = new RestoreProcessedBitmap().restoreBitmapFile(context, "first_processed_bitmap");
        assertEquals(List.of(160, 120), List.of(jpeg.getWidth(), jpeg.getHeight()));
        int skin = jpeg.getPixel(80, 48), blue = jpeg.getPixel(16, 16);
        // JPEG is lossy, so colours are checked against margins: the skin's red of 200 must stay
        // above 180 and its blue of 40 below 60, and the blue patch's 255 must stay above 180.
        assertTrue(Color.red(skin) > 180 && Color.blue(skin) < 60 && Color.blue(blue) > 180);
        // With no format given the file is a PNG image, which keeps every pixel; none where no file can be
        File png = new ConvertBitmapToFile(bitmap, new File(context.getFilesDir(), "png")).convertBitmapToFile(null);
        // sameAs compares every pixel exactly, which only a lossless format passes.
        assertTrue(bitmap.sameAs(BitmapFactory.decodeFile(png.getPath())));
        // There is no directory called no under the files directory, so the write fails and null
        // comes back instead of an exception.
        assertNull(new ConvertBitmapToFile(bitmap, new File(context.getFilesDir(), "no/png")).convertBitmapToFile(null));
        // A name that was never written restores to null.
        assertNull(new RestoreProcessedBitmap().restoreBitmapFile(context, "second_processed_bitmap"));
    }

    @Test
    public void theFadeShowsThePreviewHoldsItASecondThenHidesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FadeAnimationUtil fade = new FadeAnimationUtil(activity);
        // The preview view comes from the util itself and starts invisible, so the fade in is what
        // makes it visible.
        ImageView preview = fade.getPreviewFingerprintView();
        preview.setVisibility(View.INVISIBLE);
        activity.setContentView(preview);
        fade.createFadeAnimation();
        preview.startAnimation(fade.getFadeIn());
        List<Integer> seen = new ArrayList<>();
        for (long ms : new long[] {100, 800, 1200}) {
            // Each idleFor moves the clock on from the previous one, so the three samples fall
            // 100, 900 and 2100 ms after the animation starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            seen.add(preview.getVisibility());
        }
        // Shown as the fade in starts, still there after a second, gone (keeping its room) at the end
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.INVISIBLE), seen);
    }

    private static String message(AlertDialog dialog) {
        // AlertDialog shows its setMessage text in the framework's message TextView.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog shown() {
        // Idling first lets a dialog posted to the main looper appear. If no dialog was shown
        // since, the latest earlier one is returned, and the granted case relies on that.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void permissionsAreAskedForExplainedAndTheirDenialReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsUtil permissions = new PermissionsUtil();
        // Granted: nothing is asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.requestCameraPermission(activity);
        new FileWritingPermissionUtils().checkFileWritingPermission(activity);
        // Nothing was requested, so the shadow has no last request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Not granted: each is asked for under its own request code
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> asked = new ArrayList<>();
        // Each request runs alone, in this order, and its permission list and request code are
        // recorded as one string such as [android.permission.CAMERA]1.
        for (Runnable request : new Runnable[] {() -> permissions.requestCameraPermission(activity),
                () -> permissions.requestMicrophonePermission(activity),
                () -> permissions.requestWriteExternalPermission(activity),
                () -> permissions.requestReadExternalPermission(activity),
                () -> new FileWritingPermissionUtils().checkFileWritingPermission(activity)}) {
            request.run();
            PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
            asked.add(Arrays.toString(last.requestedPermissions) + last.requestCode);
        }
        // Camera, microphone, write and read use request codes 1, 3, 4 and 5. The file-writing
        // utility asks for write access under code 1, the same code the camera uses.
        assertEquals(List.of("[android.permission.CAMERA]1", "[android.permission.RECORD_AUDIO]3",
                "[android.permission.WRITE_EXTERNAL_STORAGE]4", "[android.permission.READ_EXTERNAL_STORAGE]5",
                "[android.permission.WRITE_EXTERNAL_STORAGE]1"), asked);

        // With a reason to give, the explanation comes first and its OK asks for what it explained
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        permissions.requestMicrophonePermission(activity);
        AlertDialog explanation = shown();
        assertEquals(activity.getString(R.string.request_microphone_permission), message(explanation));
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's request is posted, so the looper must run before the shadow records it.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        assertEquals("[android.permission.RECORD_AUDIO]3", Arrays.toString(last.requestedPermissions) + last.requestCode);
        // Refused, or asked and left unanswered: the error, whose OK closes the screen; granted: nothing
        permissions.onRequestPermissionsResult(3, new String[] {Manifest.permission.RECORD_AUDIO}, new int[0]);
        assertEquals(activity.getString(R.string.request_microphone_permission), message(shown()));
        permissions.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog error = shown();
        assertEquals(activity.getString(R.string.request_camera_permission), message(error));
        permissions.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant shows no dialog, so the latest dialog is still the camera error.
        assertSame(error, shown());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The error dialog's OK finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlayKeyIsItsHiddenPiecesAsTheyAreAndEachSaltIsNew() {
        assertEquals(new String(new byte[14 * 28]), GooglePlayPublicKey.getBase64EncodedPublicKey());
        byte[] salt = GooglePlayPublicKey.getSalt();
        // Each call returns a new 20-byte salt, so two calls in a row give different bytes.
        assertEquals(20, salt.length);
        assertFalse(Arrays.equals(salt, GooglePlayPublicKey.getSalt()));
    }
}
