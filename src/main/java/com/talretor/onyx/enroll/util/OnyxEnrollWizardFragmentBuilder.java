/*
 * Collects enrollment capture settings through setters and, in build, copies them into an
 * OnyxConfigurationBuilder from the onyx-camera library, then calls buildOnyxConfiguration. build
 * first runs setupCallbacks. That step installs a default success callback when none was set, and
 * it always replaces the error callback with one from ErrorCallbackUtil, built from the activity,
 * wizard, state and enrollment error fields. The OnyxConfigurationState must be set before build,
 * because setupCallbacks writes to it. Handedness, reticle scale, segmentation and the enrollment
 * metric are only stored and read back through getters, and build does not pass them on.
 */
package com.talretor.onyx.enroll.util;

import android.app.Activity;
import android.content.Intent;

import com.talretor.onyx.OnyxConfigurationState;
import com.talretor.onyx.wizardroid.Wizard;
import com.talretor.onyx.wizardroid.enrollwizard.EnrollWizard;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.OnyxConfigurationBuilder;
import com.talretor.onyxcamera.config.OnyxResult;
import com.talretor.onyxcamera.ui.reticles.Reticle;

public class OnyxEnrollWizardFragmentBuilder {

    public static final String TAG = "OnyxEnrollWizardFragmentBuilder";
    /**
     * The library builder that build fills in. It is created in the constructor, and
     * setOnyxConfigurationBuilder can swap it for another before build.
     */
    private OnyxConfigurationBuilder onyxConfigurationBuilder;

    private Activity activity;
    private String licenseKey;
    /**
     * Shared state that receives the success callback and, from the default callback, the capture
     * result. It must be non-null before build.
     */
    private OnyxConfigurationState onyxConfigurationState;
    private EnrollmentMetric enrollmentMetric;
    private Wizard wizard;
    private boolean returnRawImage;
    private boolean returnEnhancedImage;
    private boolean returnProcessedImage;
    private boolean returnFullFrameImage;
    private boolean returnWSQ;
    private boolean returnFingerprintTemplate;
    private boolean shouldSegment;
    private boolean shouldConvertToISOTemplate;
    private Reticle.Orientation handedness;

    private EnrollWizard enrollWizard;
    /**
     * enrollError, enrollErrorArray, enrollWizard and wizard are used only as inputs to
     * ErrorCallbackUtil when the error callback is built.
     */
    private EnrollmentMetric enrollError;
    private EnrollmentMetric[] enrollErrorArray;

    /**
     * A successCallback left null here is replaced by a default one in setupCallbacks.
     * errorCallback is always overwritten there.
     */
    private OnyxConfiguration.SuccessCallback successCallback;
    private OnyxConfiguration.ErrorCallback errorCallback;
    private OnyxConfiguration.OnyxCallback onyxCallback;

    /**
     * Scale of the capture reticle. It defaults to 1 and is only exposed through the getter.
     */
    private float reticleScale;

    // default constructor
    public OnyxEnrollWizardFragmentBuilder() {
        this.onyxConfigurationBuilder = new OnyxConfigurationBuilder();
        // Every image and template output starts disabled, so a caller gets only the outputs it
        // turns on through the setters.
        this.returnRawImage = false;
        this.returnEnhancedImage = false;
        this.returnProcessedImage = false;
        this.returnFullFrameImage = false;
        this.returnWSQ = false;
        this.returnFingerprintTemplate = false;
        this.shouldSegment = false;
        this.shouldConvertToISOTemplate = false;
        this.reticleScale = 1;
    }

    public void setActivity(Activity activity) { this.activity = activity; }
    public void setEnrollError(EnrollmentMetric enrollError) { this.enrollError = enrollError; }
    public void setEnrollErrorArray(EnrollmentMetric[] enrollErrorArray) { this.enrollErrorArray = enrollErrorArray; }
    public void setEnrollWizard(EnrollWizard enrollWizard) { this.enrollWizard = enrollWizard; }
    public void setEnrollmentMetric(EnrollmentMetric enrollmentMetric) { this.enrollmentMetric = enrollmentMetric; }
    public void setErrorCallback(OnyxConfiguration.ErrorCallback errorCallback) { this.errorCallback = errorCallback; }
    public void setHandedness(Reticle.Orientation handedness) { this.handedness = handedness; }
    public void setLicenseKey(String licenseKey) { this.licenseKey = licenseKey; }
    public void setOnyxCallback(OnyxConfiguration.OnyxCallback onyxCallback) { this.onyxCallback = onyxCallback; }
    /**
     * Replacing the builder discards the one made in the constructor. build then writes into the
     * replacement.
     */
    public void setOnyxConfigurationBuilder(OnyxConfigurationBuilder onyxConfigurationBuilder) { this.onyxConfigurationBuilder = onyxConfigurationBuilder; }
    public void setOnyxConfigurationState(OnyxConfigurationState onyxConfigurationState) { this.onyxConfigurationState = onyxConfigurationState; }
    public void setReticleScale(float reticleScale) { this.reticleScale = reticleScale; }
    public void setReturnEnhancedImage(boolean returnEnhancedImage) { this.returnEnhancedImage = returnEnhancedImage; }
    public void setReturnFingerprintTemplate(boolean returnFingerprintTemplate) { this.returnFingerprintTemplate = returnFingerprintTemplate; }
    public void setReturnFullFrameImage(boolean returnFullFrameImage) { this.returnFullFrameImage = returnFullFrameImage; }
    public void setReturnProcessedImage(boolean returnProcessedImage) { this.returnProcessedImage = returnProcessedImage; }
    public void setReturnRawImage(boolean returnRawImage) { this.returnRawImage = returnRawImage; }
    public void setReturnWSQ(boolean returnWSQ) { this.returnWSQ = returnWSQ; }
    public void setShouldConvertToISOTemplate(boolean shouldConvertToISOTemplate) { this.shouldConvertToISOTemplate = shouldConvertToISOTemplate; }
    public void setShouldSegment(boolean shouldSegment) { this.shouldSegment = shouldSegment; }
    public void setSuccessCallback(OnyxConfiguration.SuccessCallback successCallback) { this.successCallback = successCallback; }
    public void setWizard(Wizard wizard) {this.wizard = wizard; }

    public OnyxConfigurationBuilder getOnyxConfigurationBuilder() { return onyxConfigurationBuilder; }
    public Activity getActivity() { return activity; }
    public String getLicenseKey() { return licenseKey; }
    public OnyxConfigurationState getOnyxConfigurationState() { return onyxConfigurationState; }
    public EnrollmentMetric getEnrollmentMetric() { return enrollmentMetric; }
    public Wizard getWizard() { return wizard; }

    public EnrollWizard getEnrollWizard() {  return enrollWizard; }
    public EnrollmentMetric getEnrollError() { return enrollError; }
    public EnrollmentMetric[] getEnrollErrorArray() {  return enrollErrorArray; }

    public boolean isReturnRawImage() { return returnRawImage; }
    public boolean isReturnEnhancedImage() { return returnEnhancedImage; }
    public boolean isReturnProcessedImage() { return returnProcessedImage; }
    public boolean isReturnFullFrameImage() { return returnFullFrameImage; }
    public boolean isReturnWSQ() { return returnWSQ; }
    public boolean isReturnFingerprintTemplate() { return returnFingerprintTemplate; }

    public Reticle.Orientation getHandedness() {  return handedness; }
    public boolean isShouldSegment() { return shouldSegment; }
    public boolean isShouldConvertToISOTemplate() { return shouldConvertToISOTemplate; }
    public float getReticleScale() { return reticleScale; }

    public OnyxConfiguration.SuccessCallback getSuccessCallback() { return successCallback; }
    public OnyxConfiguration.ErrorCallback getErrorCallback() { return errorCallback; }
    public OnyxConfiguration.OnyxCallback getOnyxCallback() { return onyxCallback; }

    /**
     * Callbacks are prepared before anything is copied, so the builder receives the final success
     * and error callbacks rather than the values the caller set.
     */
    public void build() {

        setupCallbacks();

        // Feed data into the onyx-camera library
        onyxConfigurationBuilder.setActivity(activity);
        onyxConfigurationBuilder.setLicenseKey(licenseKey);
        onyxConfigurationBuilder.setSuccessCallback(successCallback);
        onyxConfigurationBuilder.setErrorCallback(errorCallback);
        onyxConfigurationBuilder.setOnyxCallback(onyxCallback);
        onyxConfigurationBuilder.setReturnRawImage(returnRawImage);
        onyxConfigurationBuilder.setReturnEnhancedImage(returnEnhancedImage);
        onyxConfigurationBuilder.setReturnProcessedImage(returnProcessedImage);
        onyxConfigurationBuilder.setReturnFullFrameImage(returnFullFrameImage);
        onyxConfigurationBuilder.setReturnWSQ(returnWSQ);
        onyxConfigurationBuilder.setReturnFingerprintTemplate(returnFingerprintTemplate);
        onyxConfigurationBuilder.setShouldConvertToISOTemplate(shouldConvertToISOTemplate);
        // Crop size, crop factor, FULL layout and flash are fixed here and cannot be changed
        // through this class's setters.
        onyxConfigurationBuilder.setCropSize(500.0, 300.0);
        onyxConfigurationBuilder.setCropFactor(1.0);
        onyxConfigurationBuilder.setLayoutPreference(OnyxConfiguration.LayoutPreference.FULL);
        onyxConfigurationBuilder.setUseFlash(true);
        // Creating the configuration is the last step, after every setting has been copied into
        // the builder.
        onyxConfigurationBuilder.buildOnyxConfiguration();

    }

    /**
     * Rule kept here: a caller's success callback is kept, while the error callback is always the
     * one ErrorCallbackUtil returns. Both are registered on onyxConfigurationState, which must not
     * be null.
     */
    private void setupCallbacks(){
        if(successCallback == null) {
            // The default success callback stores the result in the shared state. It then closes
            // the activity registered as running the capture, if there is one.
            successCallback = new OnyxConfiguration.SuccessCallback() {
                @Override
                public void onSuccess(OnyxResult result) {
                    onyxConfigurationState.setOnyxResult(result);

                    // The activity is read from static state on OnyxConfigurationState rather than
                    // the activity field, so it closes whichever activity is registered when the
                    // result arrives.
                    Activity activityForRunningOnyx = OnyxConfigurationState.getActivityForRunningOnyx();
                    if (activityForRunningOnyx != null) {
                        Activity activity = OnyxConfigurationState.getActivityForRunningOnyx();
                        // A result is set only when the activity was started for a result, which
                        // is when getCallingActivity is non-null. The returned Intent is empty, so
                        // the caller reads the capture from the shared state, not from the Intent.
                        if (activity.getCallingActivity() != null) {
                            Intent returnIntent = new Intent();
                            // An activity nested in a parent activity passes its result through
                            // the parent, so RESULT_OK is set on whichever of the two reports
                            // back.
                            if (activity.getParent() == null) {
                                activity.setResult(Activity.RESULT_OK, returnIntent);
                            } else {
                                activity.getParent().setResult(Activity.RESULT_OK, returnIntent);
                            }
                        }
                        // The activity is finished whether or not a result was set.
                        OnyxConfigurationState.getActivityForRunningOnyx().finish();
                    }
                }
            };
        }
        // The state is given the final success callback, whether it is the caller's or the default
        // one.
        onyxConfigurationState.setSuccessCallback(successCallback);
        ErrorCallbackUtil errorCallbackUtil = new ErrorCallbackUtil();
        // Any error callback set through setErrorCallback is replaced at this point by
        // ErrorCallbackUtil's callback.
        errorCallback =
                errorCallbackUtil.getErrorCallback(activity,wizard,onyxConfigurationState,enrollError,enrollWizard,enrollErrorArray);
    }

}
