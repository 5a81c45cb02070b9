/*
 * A fluent builder that forwards each setter to one CaptureConfiguration and returns itself for
 * chaining. buildCaptureConfiguration returns that same instance, not a copy. Setters called after
 * building therefore change the object already handed out, and building twice yields the same
 * object.
 */
package com.talretor.onyx.ui;

import com.talretor.onyx.ui.CaptureConfiguration.Flip;
import com.talretor.onyx.ui.OnyxFragment.CaptureAnimationCallback;
import com.talretor.onyx.ui.OnyxFragment.EnhancedBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.FingerprintTemplateCallback;
import com.talretor.onyx.ui.OnyxFragment.ProcessedBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.RawBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.WsqCallback;

public class CaptureConfigurationBuilder {

    /**
     * Created once per builder; each set call changes it in place, and a later call for the same
     * setting overwrites the earlier one.
     */
    private CaptureConfiguration captureConfig = new CaptureConfiguration();

    public CaptureConfigurationBuilder setRawBitmapCallback(RawBitmapCallback callback) {
        captureConfig.setRawBitmapCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setProcessedBitmapCallback(ProcessedBitmapCallback callback) {
        captureConfig.setProcessedBitmapCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setEnhancedBitmapCallback(EnhancedBitmapCallback callback) {
        captureConfig.setEnhancedBitmapCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setFingerprintTemplateCallback(
            FingerprintTemplateCallback callback) {
        captureConfig.setFingerprintTemplateCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setWsqCallback(WsqCallback callback) {
        captureConfig.setWsqCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setCaptureAnimationCallback(
            CaptureAnimationCallback callback) {
        captureConfig.setCaptureAnimationCallback(callback);
        return this;
    }

    /**
     * Requests a bitwise inversion of the captured image before any output is derived from it.
     */
    public CaptureConfigurationBuilder setShouldInvert(boolean shouldInvert) {
        captureConfig.setShouldInvert(shouldInvert);
        return this;
    }

    /**
     * Passed through unchanged; 0 makes the capture task skip its rotation step.
     */
    public CaptureConfigurationBuilder setRotation(int rotation) {
        captureConfig.setRotation(rotation);
        return this;
    }

    public CaptureConfigurationBuilder setFlip(Flip flip) {
        captureConfig.setFlip(flip);
        return this;
    }

    /**
     * Returns the live instance; a second call returns the same object, not a fresh configuration.
     */
    public CaptureConfiguration buildCaptureConfiguration() {
        return captureConfig;
    }
}
