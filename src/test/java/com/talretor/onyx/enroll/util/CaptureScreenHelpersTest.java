package com.talretor.onyx.enroll.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talretor.iceunlock.R;
import com.talretor.onyx.FingerCamera;
import com.talretor.onyx.FingerPhotos;
import com.talretor.onyx.enroll.util.imageareas.EnumFinger;
import com.talretor.onyx.exception.OnyxFragmentNotFoundException;
import com.talretor.onyx.fingerwizard.LowNFIQScoreDialogFragment;
import com.talretor.onyx.ui.OnyxFragment;
import com.talretor.onyx.ui.OnyxFragment.ErrorCallback.Error;
import com.talretor.onyx.ui.reticles.FingerReticleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureScreenHelpersTest {

    private final List<Error> errors = new ArrayList<>();
    private Activity activity;

    /** The capture screen's layout, as VerifyUnlockActivity and the enroll captures show it */
    @Before
    public void hostTheCaptureScreen() {
        assertTrue(OpenCVLoader.initDebug());
        FingerCamera.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.iceunlock_free_base_layout);
    }

    /** A finger held still past the default second is focused and photographed, if capture is armed */
    private boolean capture(FingerCamera camera, Mat finger) throws InterruptedException {
        camera.frame(finger);
        Thread.sleep(1000);
        camera.frame(finger);
        camera.frame(finger);
        if (!camera.focusRequested()) {
            return false;
        }
        camera.focus(true);
        camera.frame(finger);
        camera.frame(finger);
        return camera.takePicture(finger);
    }

    @Test
    public void theBuiltFragmentCapturesBehindTheSpinnersAndTheLowNfiqDialogRearmsIt() throws Exception {
        new OnyxFragmentBuilder(activity, R.id.fragment_content)
                .setEnrollmentMetric(new EnrollmentMetric(1.2f, EnumFinger.RIGHT_INDEX))
                .setFingerprintTemplateCallback(template -> { })
                .setCaptureAnimationCallback(new CaptureAnimationCallbackUtil().createCaptureAnimationCallback(activity))
                .setErrorCallback((error, message, cause) -> errors.add(error))
                .setUseFingerReticleView()
                .build();
        shadowOf(Looper.getMainLooper()).idle();
        OnyxFragment fragment = FindOnyxFragmentByTag.findOnyxFragmentByTag(activity);
        assertSame(activity.findViewById(R.id.fragment_content), fragment.getView().getParent());
        View reticle = ((ViewGroup) fragment.getView()).getChildAt(1);
        assertTrue(reticle instanceof FingerReticleView);

        // build() armed auto-capture: the shutter hides the reticle and shows both spinners
        FingerCamera camera = new FingerCamera(fragment);
        Mat finger = FingerPhotos.photo(FingerPhotos.LOOP, 0, 0, 1);
        assertTrue(capture(camera, finger));
        assertEquals(View.GONE, reticle.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_layout_spinner_inner).getVisibility());
        View outer = activity.findViewById(R.id.base_layout_spinner_outer);
        assertEquals(View.VISIBLE, outer.getVisibility());
        assertNotNull(outer.getAnimation());
        for (int wait = 0; errors.isEmpty() && wait < 5000; wait++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(Error.LICENSING_FAILURE), errors);
        // One shot: the finger held again is not captured until the dialog's OK restarts capture
        assertFalse(capture(camera, finger));

        new LowNFIQScoreDialogFragment().show(activity.getFragmentManager(), "low nfiq");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, reticle.getVisibility());
        assertTrue(capture(camera, finger));
        camera.release();
    }

    @Test
    public void withoutTheFragmentTheLookupFailsAndTheSpinnersStillShow() {
        try {
            FindOnyxFragmentByTag.findOnyxFragmentByTag(activity);
            throw new AssertionError("found a fragment that was never built");
        } catch (OnyxFragmentNotFoundException expected) {
        }
        RestartOnyx.restartOnyx(activity);
        new CaptureAnimationCallbackUtil().createCaptureAnimationCallback(activity).onCapturing(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_layout_spinner_inner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_layout_spinner_outer).getVisibility());
    }
}
