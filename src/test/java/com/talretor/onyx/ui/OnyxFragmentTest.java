/*
 * Drives OnyxFragment's capture flow with FingerCamera, which is fed synthetic finger photos from
 * FingerPhotos as OpenCV Mats. Each test hosts the fragment in a new activity, with a reticle
 * subclass that records autofocus states and an error callback that collects errors and messages.
 * The test then steps frames, focus results and picture takes by hand. Sleeps of STABLE_MS let the
 * fingertip count as stable, and the main looper is idled so that posted callbacks are delivered.
 * The last test runs the capture steps that follow the licence check directly through
 * CaptureBehindLicence, then checks each callback's output and matches the template with
 * core.verify.
 */
package com.talretor.onyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.talretor.onyx.CaptureBehindLicence;
import com.talretor.onyx.FingerCamera;
import com.talretor.onyx.FingerPhotos;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.FingerprintTemplateVector;
import com.talretor.onyx.core;
import com.talretor.onyx.tracking.Fingertip;
import com.talretor.onyx.ui.OnyxFragment.ErrorCallback.Error;
import com.talretor.onyx.ui.OnyxFragment.LayoutPreference;
import com.talretor.onyx.ui.reticles.FingerReticleView;
import com.talretor.onyx.ui.reticles.Reticle.AutoFocusState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnyxFragmentTest {

    /**
     * Passed to setStabilityThreshold and also slept for, so the fingertip has been still long
     * enough when the next frame arrives.
     */
    private static final long STABLE_MS = 300;

    private final List<Error> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<AutoFocusState> shown = new ArrayList<>();
    private Mat finger;
    private OnyxFragment fragment;
    private FingerReticleView reticle;
    private FingerCamera camera;

    @Before
    public void loadOpenCV() {
        // OpenCV's native library must load before any Mat is made.
        assertTrue(OpenCVLoader.initDebug());
        finger = FingerPhotos.photo(FingerPhotos.LOOP, 0, 0, 1);
        FingerCamera.install();
    }

    /** An activity adds the fragment, its reticle showing the focus states, and resumes it */
    private void host(LayoutPreference layout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each autofocus state in order, then lets the view update as usual.
        reticle = new FingerReticleView(activity) {
            @Override
            public void onAutoFocusStateChanged(AutoFocusState state) {
                shown.add(state);
                super.onAutoFocusStateChanged(state);
            }
        };
        fragment = new OnyxFragment();
        fragment.setLayoutPreference(layout);
        fragment.setReticleView(reticle);
        // The configuration has only an empty template callback; these tests look for results in
        // the error callback instead.
        fragment.setCaptureConfiguration(new CaptureConfigurationBuilder()
                .setFingerprintTemplateCallback(template -> { }).buildCaptureConfiguration());
        fragment.setErrorCallback((error, message, cause) -> {
            errors.add(error);
            messages.add(message);
        });
        fragment.setStabilityThreshold(STABLE_MS);
        // commitNow attaches the fragment synchronously. The idle then runs the work it posted,
        // and only after that is FingerCamera made over the fragment.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        camera = new FingerCamera(fragment);
    }

    @After
    public void releaseTheSurface() {
        // Frees the test camera after each test; the null check covers a test that failed before
        // host ran.
        if (camera != null) {
            camera.release();
        }
    }

    private boolean inReticle(Mat photo) throws InterruptedException {
        // The tip location is in the reticle view's coordinates: it is tested against the active
        // region, and a shift in the photo scales by the view's width.
        Fingertip tip = camera.frame(photo);
        return reticle.getActiveRegion().contains((float) tip.getLocation().x, (float) tip.getLocation().y);
    }

    private void awaitErrors(int count) throws InterruptedException {
        // Polls up to 5000 times with 2 ms sleeps, idling the looper so posted error callbacks
        // run. It stops early once count is reached and never fails by itself, leaving that to the
        // caller's assertion.
        for (int wait = 0; errors.size() < count && wait < 5000; wait++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aFingerHeldStillIsFocusedAndCapturedThenRefusedByTheLicence() throws Exception {
        host(LayoutPreference.UPPER_THIRD);
        fragment.startOneShotAutoCapture();
        // Tracking: the fingertip shows in the reticle, and held there long enough it is stable
        assertTrue(inReticle(finger));
        Thread.sleep(STABLE_MS);
        // After the wait, this frame finds the tip stable.
        camera.frame(finger);
        // Focusing, Focused (the frame's focus measure), Capturing: the picture goes to the task
        camera.frame(finger);
        // The frame after stability asks the camera to focus, and the reticle shows FOCUSING.
        assertTrue(camera.focusRequested());
        camera.focus(true);
        camera.frame(finger);
        // Focus success alone is not enough: the picture is taken only after the next frame moves
        // on to capturing.
        assertFalse(camera.takePicture(finger));
        camera.frame(finger);
        assertTrue(camera.takePicture(finger));
        // The capture task refuses the picture at its licence check and reports LICENSING_FAILURE
        // from another thread, so the test waits for it.
        awaitErrors(1);
        assertEquals(List.of(Error.LICENSING_FAILURE), errors);
        // Captured: the reticle goes back to idle
        camera.frame(finger);
        assertEquals(List.of(AutoFocusState.FOCUSING, AutoFocusState.FOCUSED, AutoFocusState.IDLE), shown);

        // A manual capture focuses and takes the picture at once
        fragment.startOneShotManualCapture();
        camera.focus(true);
        assertTrue(camera.takePicture(finger));
        awaitErrors(2);
        assertEquals(List.of(Error.LICENSING_FAILURE, Error.LICENSING_FAILURE), errors);
    }

    @Test
    public void framesWithoutAFingerTriggerNoCapture() throws Exception {
        host(LayoutPreference.UPPER_THIRD);
        fragment.startOneShotAutoCapture();
        Mat empty = FingerPhotos.empty();
        // With no finger, the tip's x is exactly -1.
        assertEquals(-1, camera.frame(empty).getLocation().x, 0);
        Thread.sleep(STABLE_MS);
        // Four frames after the wait are more than the two a stable finger needs before focus is
        // asked for.
        for (int i = 0; i < 4; i++) {
            camera.frame(empty);
        }
        assertFalse(camera.focusRequested());
        assertFalse(camera.takePicture(empty));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void focusFailuresAndCameraErrorsReachTheErrorCallback() throws Exception {
        host(LayoutPreference.UPPER_THIRD);
        fragment.startOneShotAutoCapture();
        // A blurred finger: the camera has focused, but five frames are too blurred to capture
        Mat blurred = new Mat();
        // A Size of (0, 0) lets OpenCV derive the kernel size from sigma 3.
        Imgproc.GaussianBlur(finger, blurred, new Size(0, 0), 3);
        camera.frame(blurred);
        Thread.sleep(STABLE_MS);
        camera.frame(blurred);
        camera.frame(blurred);
        camera.focus(true);
        // Five frames after a successful focus, all too blurred, end the attempt with the message
        // checked below and an AUTOFOCUS_FAILURE.
        for (int i = 0; i < 5; i++) {
            camera.frame(blurred);
        }
        assertFalse(camera.takePicture(blurred));
        assertEquals(List.of("Finger focus is too low."), messages);
        // The camera fails to focus
        camera.frame(finger);
        Thread.sleep(STABLE_MS);
        camera.frame(finger);
        camera.frame(finger);
        camera.focus(false);
        // Each failure, whether from blur or from failed focus, shows FOCUSING and then
        // AUTOFOCUS_FAILED.
        assertEquals(List.of(AutoFocusState.FOCUSING, AutoFocusState.AUTOFOCUS_FAILED,
                AutoFocusState.FOCUSING, AutoFocusState.AUTOFOCUS_FAILED), shown);

        fragment.startOneShotManualCapture();
        camera.focus(false);
        // A manual capture whose focus fails takes no picture and adds the third
        // AUTOFOCUS_FAILURE.
        assertFalse(camera.takePicture(finger));
        // A camera error is reported as CAMERA_FAILURE.
        camera.fail();
        assertEquals(List.of(Error.AUTOFOCUS_FAILURE, Error.AUTOFOCUS_FAILURE, Error.AUTOFOCUS_FAILURE,
                Error.CAMERA_FAILURE), errors);
    }

    @Test
    public void theCameraAndTheReticleRegionFollowEachLayout() throws Exception {
        host(LayoutPreference.UPPER_THIRD);
        Camera.Parameters parameters = camera.camera().getParameters();
        // The largest picture, a 4:3 one, and the 4:3 preview nearest the display's 320 pixels
        assertEquals(List.of(1280, 960, 320, 240), List.of(parameters.getPictureSize().width,
                parameters.getPictureSize().height, parameters.getPreviewSize().width, parameters.getPreviewSize().height));
        assertEquals(90, shadowOf(camera.camera()).getDisplayOrientation());
        // The whole preview stands in the reticle's row: a finger lower in it is still inside
        assertTrue(inReticle(finger));
        // Moved 300 photo pixels down, the finger still falls in the UPPER_THIRD region.
        assertTrue(inReticle(FingerPhotos.photo(FingerPhotos.LOOP, 0, 300, 1)));
        camera.release();

        // In the FULL layout the region no longer takes in every tip position, so the shifted
        // photos below fall outside it.
        host(LayoutPreference.FULL);
        assertTrue(inReticle(finger));
        // Moved sideways till its side lies along the frame's edge, the finger's tip stays its far end
        Point centred = camera.frame(finger).getLocation();
        for (int dx : new int[] {-100, 100}) {
            Point tip = camera.frame(FingerPhotos.photo(FingerPhotos.LOOP, dx, 0, 1)).getLocation();
            // A sideways shift keeps the tip's y within 2 px and moves its x by dx photo pixels
            // scaled to view pixels, that is, reticle width over FingerPhotos.WIDTH.
            assertEquals(centred.y, tip.y, 2);
            assertEquals(centred.x + dx * reticle.getWidth() / (double) FingerPhotos.WIDTH, tip.x, 2);
        }
        assertFalse(inReticle(FingerPhotos.photo(FingerPhotos.LOOP, -100, 0, 1)));
        assertFalse(inReticle(FingerPhotos.photo(FingerPhotos.LOOP, 0, 300, 1)));

        // The view made again (detached and attached, as back from the back stack) holds the preview and reticle
        camera.release();
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        camera = new FingerCamera(fragment);
        assertTrue(inReticle(finger));
    }

    @Test
    public void behindTheLicenceThePictureReachesEveryCallbackProcessed() throws Exception {
        List<Object> results = new ArrayList<>();
        // A one-element array lets the lambda hand the metrics out.
        CaptureMetrics[] metrics = new CaptureMetrics[1];
        CaptureConfiguration config = new CaptureConfigurationBuilder()
                .setCaptureAnimationCallback(results::add)
                .setRawBitmapCallback(results::add)
                .setProcessedBitmapCallback((bitmap, m) -> {
                    results.add(bitmap);
                    metrics[0] = m;
                })
                .setWsqCallback((wsq, m) -> results.add(wsq))
                .setEnhancedBitmapCallback((bitmap, m) -> results.add(bitmap))
                .setFingerprintTemplateCallback(results::add)
                .buildCaptureConfiguration();
        CaptureBehindLicence.capture(FingerCamera.picture(finger), config);

        // The callbacks fire in pipeline order: animation (with false), raw, processed, WSQ,
        // enhanced, then template. The indexes below rely on this order.
        assertEquals(false, results.get(0));
        // Turned upright by its EXIF orientation, once, and in true colours: the background
        // above the fingertip bluish, the skin reddish
        Bitmap raw = (Bitmap) results.get(1);
        assertEquals(List.of(480, 640), List.of(raw.getWidth(), raw.getHeight()));
        // In the 480 by 640 upright image, the top middle is background and the bottom middle is
        // skin.
        int ground = raw.getPixel(240, 60), skin = raw.getPixel(240, 600);
        assertTrue(Color.blue(ground) > Color.red(ground) && Color.red(skin) > Color.blue(skin));
        assertEquals(640, ((Bitmap) results.get(2)).getHeight());
        // NFIQ scores run from 1 to 5 with 1 the best, so at most 2 means good quality.
        assertTrue(metrics[0].getNfiqMetrics().getNfiqScore() <= 2 && metrics[0].getFocusQuality() > 0);
        assertTrue(((byte[]) results.get(3)).length > 0);
        assertEquals(640, ((Bitmap) results.get(4)).getHeight());

        // The template matches the same finger captured again, moved and lit otherwise
        FingerprintTemplateVector enrolled = new FingerprintTemplateVector(1);
        enrolled.set(0, (FingerprintTemplate) results.get(5));
        results.clear();
        CaptureBehindLicence.capture(FingerCamera.picture(FingerPhotos.photo(FingerPhotos.LOOP, 20, -10, 1.1)), config);
        float score = core.verify((FingerprintTemplate) results.get(5), enrolled);
        // 0.65 is the lowest score the test accepts as a match.
        assertTrue("score " + score, score >= 0.65);
    }
}
