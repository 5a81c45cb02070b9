/*
 * Holds every setting for one capture session as a mutable bean: the activities and configured
 * Onyx, license key, result callbacks, which image and template outputs to return, and crop,
 * layout, reticle, quality and camera options. Lombok generates the accessors, a builder and an
 * all-fields constructor, while the hand-written no-arg constructor fills the same defaults from
 * the private default methods. Nested types define the layout choices, the three callback
 * contracts with their error codes, and the flip directions.
 */
package com.talretor.onyxcamera.config;

import android.app.Activity;
import android.util.Range;

import com.talretor.onyxcamera.ui.OnyxFragment;
import com.talretor.onyxcamera.ui.reticles.Reticle;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import org.opencv.core.Size;

@Data
@Builder
@AllArgsConstructor
public class OnyxConfiguration {

    private Activity configActivity;
    private Activity activityForRunningConfiguredOnyx;
    private Onyx configuredOnyx;
    private String licenseKey;

    /**
     * Like the activities above, the callbacks stay null until set, so code that invokes them must
     * be handed a configuration where they were supplied.
     */
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private OnyxCallback onyxCallback;
    private OnyxFragment.CaptureAnimationCallback captureAnimationCallback;

    // Configurations for returning various image types
    @Builder.Default private boolean returnRawImage = false;
    @Builder.Default private boolean returnProcessedImage = false;
    @Builder.Default private boolean returnEnhancedImage = false;

    @Builder.Default private boolean returnFullFrameImage = false;
    /**
     * Only paired with returnFullFrameImage; both the initializer and defaultFullFrameScaleFactor
     * give 0.125.
     */
    @Builder.Default private float fullFrameScaleFactor = 0.125F;

    @Builder.Default private boolean returnWSQ = false;

    @Builder.Default private boolean returnFingerprintTemplate = false;


    @Builder.Default public boolean returnPGMFormatByteArray = false;

    @Builder.Default private boolean shouldConvertToISOTemplate = false;

    // Image settings
    @Builder.Default private int imageRotation = 0;
    /**
     * OpenCV Size takes width then height, so the default crop is 300 wide by 512 high; a new Size
     * comes from defaultCropSize on each build or construction, so configurations never share one
     * instance.
     */
    @Builder.Default private Size cropSize = defaultCropSize();
    @Builder.Default private double cropFactor = defaultCropFactor();
    @Builder.Default private boolean showSpinner = false;

    // Layout settings
    @Builder.Default private LayoutPreference layoutPreference = defaultLayoutPreference();
    @Builder.Default private boolean manualCapture = false;
    @Builder.Default private boolean useOnyxLive = false;
    /**
     * Flash defaults on, unlike the other capture toggles here.
     */
    @Builder.Default private boolean useFlash = true;

    // Reticle
    @Builder.Default private Reticle.Orientation reticleOrientation = defaultReticleOrientation();
    @Builder.Default private float reticleAngle = 0.0F;
    @Builder.Default private boolean overrideReticleOrientation = false;
    /**
     * For boolean fields already named with an "is" prefix, Lombok keeps the getter name as the
     * field name and drops the prefix in the setter, e.g. isUseFourFingerReticle() and
     * setUseFourFingerReticle(boolean).
     */
    @Builder.Default public boolean isUseFourFingerReticle = true;

    // To return a threshold "processed" image or not
    @Builder.Default private boolean thresholdProcessedImage = false;


      // Should compute NFIQ
    @Builder.Default public boolean isShouldComputeNfiq = false;
      // Target pixels per inch
    @Builder.Default public double targetPixelsPerInch = -1.0D;
      // Unique user identifier
    @Builder.Default public String uniqueUserID = "";

    @Builder.Default public boolean isPerformQualityCheckMatch = false;
    @Builder.Default public boolean isUploadMetrics = true;
    @Builder.Default public float lensFocusDistanceCamera2 = 0.0F;
    @Builder.Default public boolean isReturnOnlyHighQualityImages = false;
    @Builder.Default public boolean isReturnOnyxErrorOnNFIQScore5 = true;
    @Builder.Default public boolean isEnableShutterSound = true;
    /**
     * The defaults keep the minimum below the maximum, 19.5 against 29.5; changing one without the
     * other can invert that range.
     */
    @Builder.Default public float maxFingerWidthDetection = 29.5F;
    @Builder.Default public float minFingerWidthDetection = 19.5F;
    @Builder.Default public double thumbScaleFactor = 1.6D;
    // Camera2 preview streaming
    @Builder.Default public boolean isUseCamera2PreviewStreaming = false;
    /**
     * The default is an array of length one whose only slot holds null until a range is assigned.
     */
    @Builder.Default public Range<Integer>[] camera2PreviewStreamingFpsRange = new Range[1];

    /**
     * Each default method mirrors its field's initializer: the builder reads the initializers and
     * the no-arg constructor reads these methods, so a changed default must be changed in both
     * places to keep the two construction paths equal.
     */
    private static LayoutPreference defaultLayoutPreference() {
        return LayoutPreference.FULL;
    }

    private static boolean defaultReturnRawImage() {
        return false;
    }

    private static boolean defaultReturnFullFrameImage() {
        return false;
    }

    private static boolean defaultReturnProcessedImage() {
        return false;
    }

    private static boolean defaultReturnEnhancedImage() {
        return false;
    }

    private static float defaultFullFrameScaleFactor() {
        return 0.125F;
    }

    private static boolean defaultShouldConvertToISOTemplate() {
        return false;
    }

    private static boolean defaultReturnFingerprintTemplate() {
        return false;
    }

    private static boolean defaultReturnPGMFormatByteArray() {
        return false;
    }

    private static boolean defaultReturnWSQ() {
        return false;
    }

    /**
     * Returns a fresh Size on every call, so callers may mutate the result without affecting other
     * configurations.
     */
    private static Size defaultCropSize() {
        return new Size(300, 512);
    }

    private static int defaultImageRotation() {
        return 0;
    }

    private static boolean defaultShowSpinner() {
        return false;
    }

    private static boolean defaultUseOnyxLive() {
        return false;
    }

    private static boolean defaultUseFlash() {
        return true;
    }

    private static boolean defaultManualCapture() {
        return false;
    }

    private static double defaultCropFactor() {
        return 0.8;
    }

    private static boolean defaultOverrideReticleOrientation() {
        return false;
    }

    private static Reticle.Orientation defaultReticleOrientation() {
        return Reticle.Orientation.LEFT;
    }

    private static float defaultReticleAngle() {
        return 0F;
    }

    private static boolean defaultIsUseFourFingerReticle() {
        return true;
    }

    private static boolean defaultThresholdProcessedImage() {
        return false;
    }

    private static boolean defaultIsShouldComputeNfiq() {
        return false;
    }

    private static String defaultUniqueUserID() {
        return "";
    }

    private static double defaultTargetPixelsPerInch() {
        return -1.0;
    }

    private static boolean defaultIsPerformQualityCheckMatch() {
        return false;
    }

    private static boolean defaultIsUploadMetrics() {
        return true;
    }

    private static float defaultLensFocusDistanceCamera2() {
        return 0.0F;
    }

    private static boolean defaultIsReturnOnlyHighQualityImages() {
        return false;
    }

    private static boolean defaultIsReturnOnyxErrorOnNFIQScore5() {
        return true;
    }

    private static boolean defaultIsEnableShutterSound() {
        return true;
    }

    private static float defaultMaxFingerWidthDetection() {
        return 29.5F;
    }

    private static float defaultMinFingerWidthDetection() {
        return 19.5F;
    }

    private static double defaultThumbScaleFactor() {
        return 1.6D;
    }

    private static boolean defaultIsUseCamera2PreviewStreaming() {
        return false;
    }

    /**
     * A new array per call, so no two configurations share the same array.
     */
    private static Range<Integer>[] defaultCamera2PreviewStreamingFpsRange() {
        return new Range[1];
    }

    public OnyxConfiguration() {
        this.returnRawImage = defaultReturnRawImage();
        this.returnProcessedImage = defaultReturnProcessedImage();
        this.returnEnhancedImage = defaultReturnEnhancedImage();
        this.returnFullFrameImage = defaultReturnFullFrameImage();
        this.fullFrameScaleFactor = defaultFullFrameScaleFactor();
        this.returnWSQ = defaultReturnWSQ();
        this.returnFingerprintTemplate = defaultReturnFingerprintTemplate();
        this.returnPGMFormatByteArray = defaultReturnPGMFormatByteArray();
        this.shouldConvertToISOTemplate = defaultShouldConvertToISOTemplate();

        this.imageRotation = defaultImageRotation();
        this.cropSize = defaultCropSize();
        this.cropFactor = defaultCropFactor();
        this.showSpinner = defaultShowSpinner();

        this.layoutPreference = defaultLayoutPreference();
        this.manualCapture = defaultManualCapture();
        this.useOnyxLive = defaultUseOnyxLive();
        this.useFlash = defaultUseFlash();

        // Defaults to Orientation.LEFT at angle 0; overrideReticleOrientation starts false right
        // after.
        this.reticleOrientation = defaultReticleOrientation();
        this.reticleAngle = defaultReticleAngle();

        this.overrideReticleOrientation = defaultOverrideReticleOrientation();
        this.isUseFourFingerReticle = defaultIsUseFourFingerReticle();

        this.thresholdProcessedImage = defaultThresholdProcessedImage();

        this.isShouldComputeNfiq = defaultIsShouldComputeNfiq();
        this.targetPixelsPerInch = defaultTargetPixelsPerInch();
        this.uniqueUserID = defaultUniqueUserID();

        this.isPerformQualityCheckMatch = defaultIsPerformQualityCheckMatch();
        this.isUploadMetrics = defaultIsUploadMetrics();
        this.lensFocusDistanceCamera2 = defaultLensFocusDistanceCamera2();
        this.isReturnOnlyHighQualityImages = defaultIsReturnOnlyHighQualityImages();
        this.isReturnOnyxErrorOnNFIQScore5 = defaultIsReturnOnyxErrorOnNFIQScore5();
        this.isEnableShutterSound = defaultIsEnableShutterSound();
        this.maxFingerWidthDetection = defaultMaxFingerWidthDetection();
        this.minFingerWidthDetection = defaultMinFingerWidthDetection();
        this.thumbScaleFactor = defaultThumbScaleFactor();
        this.isUseCamera2PreviewStreaming = defaultIsUseCamera2PreviewStreaming();
        this.camera2PreviewStreamingFpsRange = defaultCamera2PreviewStreamingFpsRange();
    }

    /**
     * FULL is the default returned by defaultLayoutPreference.
     */
    public enum LayoutPreference {
        UPPER_THIRD, FULL,
    }

    /**
     * Receives the OnyxResult when a capture succeeds; stored in successCallback.
     */
    public interface SuccessCallback {
        void onSuccess(OnyxResult result);
    }

    public interface ErrorCallback {
        /**
         * Declared inside the interface, so it is implicitly public and static and is referenced
         * as ErrorCallback.Error.
         */
        enum Error {
            AUTOFOCUS_FAILURE,
            CAMERA_FAILURE,
            LICENSING_FAILURE,
            PERMISSIONS_FAILURE,
            FINGERPRINT_CAPTURE_FAILURE,
            FINGERPRINT_TOO_LOW_QUALITY,
            LIVENESS_FAILURE,
            ONYX_CONFIGURATION_FAILURE,
            FINGERPRINT_TEMPLATE_IO_ERROR,
            UNIQUE_USER_ID_NOT_SPECIFIED;
        }

        /**
         * Receives an OnyxError; stored in errorCallback.
         */
        void onError(OnyxError error);
    }

    /**
     * Receives the configured Onyx instance; stored in onyxCallback.
     */
    public interface OnyxCallback {
        void onConfigured(Onyx onyx);
    }

    public enum Flip {
        HORIZONTAL, VERTICAL, BOTH, NONE
    }

}
