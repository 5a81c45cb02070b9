/*
 * Tests that VerifyFingerprintTemplateVectorTask matches a probe template against an enrollment
 * saved and restored through the app's own tasks. capture() repeats the core steps on a JPEG
 * encoding of a synthetic FingerPhotos print. Enrollment uses the enhanced path, and probes use
 * the plain one. finish() waits for each AsyncTask's result and then idles the main looper, so the
 * callbacks run and fill restored, match and score before the assertions read them.
 */
package com.talretor.onyx.verify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.talretor.iceunlock.util.RestoreFingerprintTemplateTask;
import com.talretor.iceunlock.util.SaveFingerprintTemplateTask;
import com.talretor.onyx.FingerPhotos;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.FingerprintTemplateVector;
import com.talretor.onyx.core;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyFingerprintTemplateVectorTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FingerprintTemplate[] restored = new FingerprintTemplate[1];
    /**
     * match is reset to null before each run, so if the callback never ran, the assertion fails on
     * unboxing null.
     */
    private Boolean match;
    private float score;

    @Before
    public void loadOpenCV() {
        assertTrue(OpenCVLoader.initDebug());
    }

    /** The core calls FingerprintCaptureTask makes on a JPEG after its licence check */
    private static FingerprintTemplate capture(Mat photo, boolean enhanced) {
        // The image is decoded from JPEG bytes so it carries the compression a captured picture
        // has.
        Mat image = Imgcodecs.imdecode(new MatOfByte(FingerPhotos.jpeg(photo)), Imgcodecs.IMREAD_COLOR);
        Mat processed = new Mat();
        core.preprocessFingerprint(image, processed);
        core.computeNfiq(processed);
        // Probes use the processed image only, while enrollment adds enhancement and detail
        // features.
        if (!enhanced) {
            return core.generateFingerprintTemplate(processed);
        }
        Mat enhancedMat = new Mat();
        Mat detailFeatures = new Mat();
        core.enhanceFingerprint(processed, enhancedMat, detailFeatures);
        return core.generateFingerprintTemplate(enhancedMat, detailFeatures);
    }

    private static <T> void finish(AsyncTask<FingerprintTemplate, ?, T> task) throws Exception {
        // get waits for the background work, and the idle then delivers onPostExecute on the main
        // looper, where the callbacks write the fields.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void verify(FingerprintTemplateVector enrolled, Mat photo) throws Exception {
        match = null;
        finish(new VerifyFingerprintTemplateVectorTask(context, enrolled, (m, s) -> {
            match = m;
            score = s;
        }).execute(capture(photo, false)));
    }

    /** Enrolled with the enhanced image, saved and restored as the app does; one slot left empty */
    private FingerprintTemplateVector enroll(FingerPhotos.Print print) throws Exception {
        // External storage is reported as mounted so the save task writes the template.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        finish(new SaveFingerprintTemplateTask(context).execute(capture(FingerPhotos.photo(print, 0, 0, 1), true)));
        finish(new RestoreFingerprintTemplateTask(context, ft -> restored[0] = ft).execute());
        // The vector has two slots with only slot 0 filled, so matching must cope with the empty
        // one.
        FingerprintTemplateVector enrolled = new FingerprintTemplateVector(2);
        enrolled.set(0, restored[0]);
        return enrolled;
    }

    /** An arch with ridges bent least and most slowly: nearly even, so that shifts by whole ridges look alike */
    private static FingerPhotos.Print evenArch(double period, long seed) {
        FingerPhotos.Print arch = new FingerPhotos.Print(FingerPhotos.Type.ARCH, period, seed);
        arch.flow[2] = 0;
        arch.flow[3] = arch.flow[4] = arch.flow[6] = 1;
        return arch;
    }

    @Test
    public void restoredEnrollmentMatchesTheSameFingerMovedAndLitOtherwise() throws Exception {
        FingerprintTemplateVector enrolled = enroll(FingerPhotos.LOOP);
        verify(enrolled, FingerPhotos.photo(FingerPhotos.LOOP, 24, -16, 1.2));
        assertTrue("score " + score, match);
        verify(enrolled, FingerPhotos.photo(FingerPhotos.LOOP, -30, 30, 0.8));
        assertTrue("score " + score, match);
        // Each pattern and ridge period, at the best alignment of the two (even arches were aligned a ridge off)
        FingerPhotos.Print[] prints = {evenArch(11.5, 0), evenArch(10, 13), new FingerPhotos.Print(FingerPhotos.Type.WHORL, 12, 4),
                new FingerPhotos.Print(FingerPhotos.Type.LOOP, 9, 5)};
        int[][] moves = {{20, 10}, {-40, 20}, {40, 0}, {0, -40}};
        for (int i = 0; i < prints.length; i++) {
            // Each print is enrolled afresh, replacing the saved template, then probed after
            // moving it by its pair in moves.
            verify(enroll(prints[i]), FingerPhotos.photo(prints[i], moves[i][0], moves[i][1], 0.9));
            assertTrue(prints[i].type + " " + prints[i].period + " score " + score, match);
        }
    }

    @Test
    public void anotherFingerOrNoFingerDoesNotMatch() throws Exception {
        FingerprintTemplateVector enrolled = enroll(FingerPhotos.LOOP);
        verify(enrolled, FingerPhotos.photo(FingerPhotos.WHORL, 0, 0, 1));
        assertFalse("score " + score, match);
        // The same pattern type with another ridge period and seed makes a different finger.
        verify(enrolled, FingerPhotos.photo(new FingerPhotos.Print(FingerPhotos.Type.LOOP, 10, 3), 10, 0, 1));
        assertFalse("score " + score, match);
        // A photo with no finger in it must not match either.
        verify(enrolled, FingerPhotos.empty());
        assertFalse("score " + score, match);
    }
}
