package com.talretor.onyx.ui;

import com.talretor.onyx.ui.CaptureConfiguration.Flip;
import com.talretor.onyx.ui.OnyxFragment.CaptureAnimationCallback;
import com.talretor.onyx.ui.OnyxFragment.EnhancedBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.FingerprintTemplateCallback;
import com.talretor.onyx.ui.OnyxFragment.ProcessedBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.RawBitmapCallback;
import com.talretor.onyx.ui.OnyxFragment.WsqCallback;

/**
 * Each setter returns this so calls can be chained.
 */
public class CaptureConfigurationBuilder {

    /**
     * A single instance is shared by every call to buildCaptureConfiguration.
     */
    private CaptureConfiguration bundle = new CaptureConfiguration();

    public CaptureConfigurationBuilder setRawBitmapCallback(RawBitmapCallback callback) {
        bundle.setRawBitmapCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setProcessedBitmapCallback(ProcessedBitmapCallback callback) {
        bundle.setProcessedBitmapCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setEnhancedBitmapCallback(EnhancedBitmapCallback callback) {
        bundle.setEnhancedBitmapCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setFingerprintTemplateCallback(
            FingerprintTemplateCallback callback) {
        bundle.setFingerprintTemplateCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setWsqCallback(WsqCallback callback) {
        bundle.setWsqCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setCaptureAnimationCallback(
            CaptureAnimationCallback callback) {
        bundle.setCaptureAnimationCallback(callback);
        return this;
    }

    public CaptureConfigurationBuilder setShouldInvert(boolean shouldInvert) {
        bundle.setShouldInvert(shouldInvert);
        return this;
    }

    public CaptureConfigurationBuilder setRotation(int rotation) {
        bundle.setRotation(rotation);
        return this;
    }

    public CaptureConfigurationBuilder setFlip(Flip flip) {
        bundle.setFlip(flip);
        return this;
    }

    public CaptureConfiguration buildCaptureConfiguration() {
        // Returns the same instance on each call, not a copy, so later setter calls also change
        // configurations already built.
        return bundle;
    }
}
