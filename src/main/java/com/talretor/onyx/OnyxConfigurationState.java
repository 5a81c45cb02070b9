package com.talretor.onyx;

import android.app.Activity;

import com.talretor.onyx.wizardroid.enrollwizard.EnrollWizard;
import com.talretor.onyxcamera.config.Onyx;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxError;
import com.talretor.onyxcamera.config.OnyxResult;

/**
 * Callbacks, result, error and wizard belong to each instance, while the configured Onyx and the
 * running activity are static and shared across the process.
 */
public class OnyxConfigurationState {
    private OnyxConfiguration.SuccessCallback successCallback;
    private OnyxConfiguration.ErrorCallback errorCallback;
    private OnyxResult onyxResult;
    private OnyxError onyxError;
    private EnrollWizard enrollWizard;
    /**
     * There is one configured Onyx per process; it is null until set, and each set replaces it for
     * every reader.
     */
    private static Onyx configuredOnyx;
    /**
     * Holds the most recent activity to call setActivityForRunningOnyx; the next such activity
     * overwrites it.
     */
    private static Activity activityForRunningOnyx;

    public void setEnrollWizard(EnrollWizard enrollWizard) {
        this.enrollWizard = enrollWizard;
    }

    public void setErrorCallback(OnyxConfiguration.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setOnyxError(OnyxError onyxError) {
        this.onyxError = onyxError;
    }

    public void setOnyxResult(OnyxResult onyxResult) {
        this.onyxResult = onyxResult;
    }

    public void setSuccessCallback(OnyxConfiguration.SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public OnyxConfiguration.SuccessCallback getSuccessCallback() {
        return successCallback;
    }

    public OnyxConfiguration.ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public OnyxResult getOnyxResult() {
        return onyxResult;
    }

    public OnyxError getOnyxError() {
        return onyxError;
    }

    public EnrollWizard getEnrollWizard() {
        return enrollWizard;
    }

    public static void setConfiguredOnyx(Onyx onyx) {
        configuredOnyx = onyx;
    }

    public static Onyx getConfiguredOnyx() {
        return configuredOnyx;
    }

    public static void setActivityForRunningOnyx(Activity activity) {
        activityForRunningOnyx = activity;
    }

    public static Activity getActivityForRunningOnyx() {
        return activityForRunningOnyx;
    }

}
