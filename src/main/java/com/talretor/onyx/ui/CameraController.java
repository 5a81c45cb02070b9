package com.talretor.onyx.ui;

import android.hardware.Camera;

import com.talretor.onyx.ui.reticles.Reticle;

/**
 * Camera and capture operations of OnyxFragment that can be used by the
 * hosting Activity.
 */
public interface CameraController {

    public void setFlashMode(String flashMode);

    public void startOneShotAutoCapture();

    public void startOneShotManualCapture();

    public void stopOneShotAutoCapture();

    public void captureFingerprint();

    public boolean shouldAutoCapture();

    /**
     * errorEnum selects the OnyxFragment.ErrorCallback.Error category reported along with message
     * and e.
     */
    public void sendErrorNotification(OnyxFragment.ErrorCallback.Error errorEnum, String message,
            Exception e);

    /**
     * The result arrives through the Camera.AutoFocusCallback passed in.
     */
    public void autoFocus(Camera.AutoFocusCallback callback);

    public void cancelAutoFocus();

    public Reticle getReticle();
}
