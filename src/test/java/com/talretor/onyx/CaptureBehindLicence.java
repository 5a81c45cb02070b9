package com.talretor.onyx;

import android.graphics.Bitmap;

import com.talretor.onyx.ui.CaptureConfiguration;
import com.talretor.onyx.ui.CaptureMetrics;
import com.talretor.onyx.ui.Util;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

import java.io.IOException;

/**
 * What FingerprintCaptureTask does after its licence check, which refuses every capture here
 * (the licence key stays hidden): the same Util and core calls, in the same order, on a picture's
 * JPEG data, and the configured callbacks handed what they compute, in the task's order.
 */
public final class CaptureBehindLicence {

    public static void capture(byte[] jpeg, CaptureConfiguration config) throws IOException {
        Mat jpegData = Util.jpegByteArrayToMat(jpeg);
        int orientation = Util.getOrientation(jpeg);
        Mat image = Util.resizeAndCrop(orientation != 0 ? Util.fastRotate(jpegData, orientation) : jpegData);
        if (config.getRotation() != 0) {
            Util.fastRotate(image, config.getRotation()).copyTo(image);
        }
        if (config.isShouldInvert()) {
            Core.bitwise_not(image, image);
        }
        if (config.getFlip() != CaptureConfiguration.Flip.NONE) {
            Core.flip(image, image, new int[] {1, 0, -1}[config.getFlip().ordinal()]);
        }
        Bitmap raw = config.getRawBitmapCallback() != null ? bitmap(image) : null;

        Mat processed = new Mat();
        double focusMeasure = core.preprocessFingerprint(image, processed);
        CaptureMetrics metrics = new CaptureMetrics(core.computeNfiq(processed), focusMeasure);
        Bitmap processedBitmap = config.getProcessedBitmapCallback() != null ? bitmap(processed) : null;
        byte[] wsq = config.getWsqCallback() != null ? core.matToWsq(processed) : null;

        Mat enhanced = new Mat();
        Mat features = new Mat();
        Bitmap enhancedBitmap = null;
        if (config.getEnhancedBitmapCallback() != null) {
            core.enhanceFingerprint(processed, enhanced, features);
            enhancedBitmap = bitmap(enhanced);
        }
        FingerprintTemplate template = null;
        if (config.getFingerprintTemplateCallback() != null) {
            template = config.getEnhancedBitmapCallback() != null
                    ? core.generateFingerprintTemplate(enhanced, features) : core.generateFingerprintTemplate(processed);
        }

        if (config.getCaptureAnimationCallback() != null) {
            config.getCaptureAnimationCallback().onCapturing(false);
        }
        if (raw != null) {
            config.getRawBitmapCallback().onRawBitmapReady(raw);
        }
        if (processedBitmap != null) {
            config.getProcessedBitmapCallback().onProcessedBitmapReady(processedBitmap, metrics);
        }
        if (wsq != null) {
            config.getWsqCallback().onWsqReady(wsq, metrics);
        }
        if (enhancedBitmap != null) {
            config.getEnhancedBitmapCallback().onEnhancedBitmapReady(enhancedBitmap, metrics);
        }
        if (template != null) {
            config.getFingerprintTemplateCallback().onFingerprintTemplateReady(template);
        }
    }

    private static Bitmap bitmap(Mat mat) {
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }
}
