/*
 * A mutable settings object for one fingerprint capture: five result callbacks, an animation
 * callback, and the rotation, inversion and flip to apply to the image. FingerprintCaptureTask
 * computes and delivers an output only when its callback is non-null. anyCallbacksValid reports
 * whether at least one output is requested. The defaults are no callbacks, no inversion, Flip.NONE
 * and rotation 0.
 */
package com.talretor.onyx.ui;

import com.talretor.onyx.ui.OnyxFragment.CaptureAnimationCallback;
import com.talretor.onyx.ui.OnyxFragment.EnhancedBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.FingerprintTemplateCallback;
import com.talretor.onyx.ui.OnyxFragment.ProcessedBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.RawBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.WsqCallback;

/**
 * This holds the capture callbacks and image adjustments (inversion, flip and
 * rotation) used by OnyxFragment.
 */
public class CaptureConfiguration {

    private RawBitmapCallback rawBitmapCallback = null;
    private ProcessedBitmapCallback processedBitmapCallback = null;
    private EnhancedBitmapCallback enhancedBitmapCallback = null;
    private FingerprintTemplateCallback fingerprintTemplateCallback = null;
    private WsqCallback wsqCallback = null;
    private CaptureAnimationCallback captureAnimationCallback = null;
    /**
     * When true, the capture task applies a bitwise NOT, so in an 8-bit image a pixel of 200
     * becomes 55.
     */
    private boolean shouldInvert = false;
    /**
     * Flip.NONE falls to the default branch of FingerprintCaptureTask.flipImage, which leaves the
     * image unchanged.
     */
    private Flip flip = Flip.NONE;
    /**
     * Degrees handed to Util.fastRotate; 0 makes the capture task skip its rotation step.
     */
    private int rotation = 0;

    /**
     * FingerprintCaptureTask maps these to OpenCV flip codes: HORIZONTAL to 1, VERTICAL to 0, BOTH
     * to -1.
     */
    public enum Flip {
        HORIZONTAL, VERTICAL, BOTH, NONE
    }

    public RawBitmapCallback getRawBitmapCallback() {
        return rawBitmapCallback;
    }

    public void setRawBitmapCallback(RawBitmapCallback rawBitmapCallback) {
        this.rawBitmapCallback = rawBitmapCallback;
    }

    public ProcessedBitmapCallback getProcessedBitmapCallback() {
        return processedBitmapCallback;
    }

    public void setProcessedBitmapCallback(ProcessedBitmapCallback processedBitmapCallback) {
        this.processedBitmapCallback = processedBitmapCallback;
    }

    public EnhancedBitmapCallback getEnhancedBitmapCallback() {
        return enhancedBitmapCallback;
    }

    public void setEnhancedBitmapCallback(EnhancedBitmapCallback enhancedBitmapCallback) {
        this.enhancedBitmapCallback = enhancedBitmapCallback;
    }

    public FingerprintTemplateCallback getFingerprintTemplateCallback() {
        return fingerprintTemplateCallback;
    }

    public void setFingerprintTemplateCallback(
            FingerprintTemplateCallback fingerprintTemplateCallback) {
        this.fingerprintTemplateCallback = fingerprintTemplateCallback;
    }

    public WsqCallback getWsqCallback() {
        return wsqCallback;
    }

    public void setWsqCallback(WsqCallback wsqCallback) {
        this.wsqCallback = wsqCallback;
    }

    public CaptureAnimationCallback getCaptureAnimationCallback() {
        return captureAnimationCallback;
    }

    public void setCaptureAnimationCallback(CaptureAnimationCallback captureAnimationCallback) {
        this.captureAnimationCallback = captureAnimationCallback;
    }

    /**
     * The animation callback is not counted because it produces no capture output; the result is
     * true if any of the other five callbacks is set.
     */
    public boolean anyCallbacksValid() {
        return (rawBitmapCallback != null || processedBitmapCallback != null
                || enhancedBitmapCallback != null || fingerprintTemplateCallback != null
                || wsqCallback != null);
    }

    public boolean isShouldInvert() {
        return shouldInvert;
    }

    public void setShouldInvert(boolean shouldInvert) {
        this.shouldInvert = shouldInvert;
    }

    public Flip getFlip() {
        return flip;
    }

    public void setFlip(Flip flip) {
        this.flip = flip;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
