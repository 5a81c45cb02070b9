package com.talretor.onyx.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.tracking.FingerDetectedCallback;
import com.talretor.onyx.ui.reticles.AbstractReticleView;
import com.talretor.onyx.ui.reticles.FingerReticleView;

/** A container for {@link OnyxPreview} components. */
public class OnyxFragment extends Fragment {

    /** Indicates how to display the {@link OnyxPreview} */
    public static enum LayoutPreference { UPPER_THIRD, FULL }

    /** User preference for displaying {@link OnyxPreview} */
    private LayoutPreference mLayoutPreference = LayoutPreference.UPPER_THIRD;

    /** The total number of rows to use in the {@link OnyxPreview} layout */
    public static final float LAYOUT_ROWS = 3;

    /** ID for the current camera in use */
    private int mCurrentCamera;

    /** Number of cameras available to the Android device */
    private int mNumberOfCameras;

    /** A container for the camera preview and reticle */
    private OnyxPreview mCameraPreview;

    /** Container for the current camera */
    private Camera mCamera;

    /** Specifies to which handlers captured fingerprints are delivered */
    private CaptureConfiguration mCaptureConfig = null;

    /** The user preferred default flash mode is to use the torch */
    private String mFlashMode = Camera.Parameters.FLASH_MODE_TORCH;

    /** Callback for capture related errors */
    private ErrorCallback mErrorCallback = null;

    /** Callback for receiving a notification when a finger is detected. */
    private FingerDetectedCallback mDetectedCallback = null;

    /** The View containing the fingerprint reticle */
    private AbstractReticleView mReticleView;

    /** The user preferred default scale is 100% */
    private float mReticleScale = 1.0f;

    /** Provides user defined reticle view visibility upon entering/exiting a screen containing an {@link OnyxFragment} */
    private int mReticleVisibility = AbstractReticleView.VISIBLE;

    /** How long the finger should be detected before a capture is triggered */
    private long mStabilityThreshold = 1000;

    /** Should we start performing auto-capture? */
    private boolean mStartAutoCapture = false;

    /**
     * Callback used to notify the user when an error occurs while attempting to
     * capture a fingerprint.
     */
    public static interface ErrorCallback {

        /**
         * Implement to be notified some error occurred while attempting to
         * capture a fingerprint.
         *
         * @param errorCode {@link Error}
         * @param message   Details about the error condition
         * @param cause     Non-recoverable exception that was caught or null
         */
        public void onError(Error errorCode, String message, Exception cause);

        /** Indicates a specific condition failed during fingerprint capture */
        public static enum Error {
            AUTOFOCUS_FAILURE,
            CAMERA_FAILURE,
            LICENSING_FAILURE,
            FINGERPRINT_CAPTURE_FAILURE
        }
    }

    /** Callback used to notify caller finger capture has started or finished */
    public static interface CaptureAnimationCallback {
        /**
         * Called when the capture has started or finished.
         *
         * @param started Is the capture started or finished
         */
        public void onCapturing(boolean started);
    }

    /** Callback to receive a raw, color, jpeg image in the form of a {@link android.graphics.Bitmap} */
    public static interface RawBitmapCallback {

        /**
         * Implement to received a color, jpeg image in the form of a {@link android.graphics.Bitmap}
         * @param clip A raw, color, jpeg image in the form of a {@link android.graphics.Bitmap}
         */
        public void onRawBitmapReady(Bitmap clip);
    }

    /**
     * Callback that will receive the fingerprint template
     */
    public static interface FingerprintTemplateCallback {

        /**
         * Receive the fingerprint template.
         *
         * @param fingerprintTemplate The extracted fingerprint template
         */
        public void onFingerprintTemplateReady(FingerprintTemplate fingerprintTemplate);
    }

    /** Callback to receive a {@link CaptureMetrics} and processed image */
    public static interface ProcessedBitmapCallback {

        /**
         * Implement to receive a processed image and image quality metrics
         * @param bitmap A processed image in the form of a {@link android.graphics.Bitmap}
         * @param metrics Quality metrics relating to the fingerprint clip dimensions and foreground
         */
        public void onProcessedBitmapReady(Bitmap bitmap, CaptureMetrics metrics);
    }

    /** Callback to receive a {@link CaptureMetrics} and enhanced image */
    public static interface EnhancedBitmapCallback {

        /**
         * Implement to received an enhanced color, jpeg image and image quality metrics
         * @param bitmap A fingerprint enhanced image in the form of a {@link android.graphics.Bitmap}
         * @param metrics Quality metrics relating to the fingerprint clip dimensions and foreground
         */
        public void onEnhancedBitmapReady(Bitmap bitmap, CaptureMetrics metrics);
    }

    /** Callback to receive a {@link CaptureMetrics} and a byte array containing a WSQ image */
    public static interface WsqCallback {

        /**
         * Implement to receive a wsq images and the corresponding {@link CaptureMetrics}
         * @param wsq A byte array containing a wsq image
         * @param metrics Quality metrics relating to the fingerprint clip dimensions and foreground
         */
        public void onWsqReady(byte[] wsq, CaptureMetrics metrics);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A reticle passed to setReticleView before onCreate is kept. The default
        // FingerReticleView is built only when none was set.
        if (mReticleView == null) {
            mReticleView = new FingerReticleView(getActivity());
        }

        // The setters forward scale and visibility only once a reticle exists, so the stored
        // values are applied here.
        mReticleView.setReticleScale(mReticleScale);
        mReticleView.setVisibility(mReticleVisibility);

        // The preview gets the reticle and layout preference only at construction. Changes made
        // after onCreate do not reach this preview.
        mCameraPreview = new OnyxPreview(getActivity(), mReticleView, mLayoutPreference);
        // Configuration, callbacks and threshold set before onCreate were only stored, because the
        // preview did not exist yet. They are passed on here.
        mCameraPreview.setCaptureConfiguration(mCaptureConfig);
        mCameraPreview.setErrorCallback(mErrorCallback);
        mCameraPreview.setStabilityThreshold(mStabilityThreshold);
        mCameraPreview.addFingerDetectedCallback(mDetectedCallback);

        mNumberOfCameras = Camera.getNumberOfCameras();

        // Find the ID of the back-facing camera
        Camera.CameraInfo info = new Camera.CameraInfo();

        // The loop keeps the last back-facing camera it finds. With no back-facing camera,
        // mCurrentCamera stays 0.
        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCurrentCamera = i;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout rootView = new RelativeLayout(getActivity());
        rootView.setLayoutParams(params);

        // The preview and reticle outlive a view made before (the fragment back from the back
        // stack), so they leave its layout first.
        for (View view : new View[] {mCameraPreview, mReticleView}) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        // UPPER_THIRD wraps the preview in a weighted LinearLayout. FULL puts the preview straight
        // into the root.
        if (mLayoutPreference == LayoutPreference.UPPER_THIRD) {
            rootView.addView(createUpperThirdLayout());
        }
        else {
            rootView.addView(mCameraPreview, params);
        }

        // The reticle is added last so it draws over the preview. It spans the whole root, not
        // just the preview area.
        rootView.addView(mReticleView, params);

        return rootView;
    }

    /**
     * Sets up the linear layout that places the camera preview in the upper part of the screen,
     * taking `LAYOUT_ROWS - 1` of `LAYOUT_ROWS` rows.
     *
     * @return The root view of the newly created linear layout.
     */
    private LinearLayout createUpperThirdLayout() {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Both children have MATCH_PARENT height, so LinearLayout splits the negative excess by
        // weight. The weight-2 preview ends up with one third and the weight-1 spacer with two
        // thirds. For example, 1800 px gives a 600 px preview and a 1200 px spacer.
        linearLayout.setWeightSum(LAYOUT_ROWS);

        // Add camera preview to this container view above an empty spacer view.
        // This will box in the reticle acting as a viewfinder
        linearLayout.addView(mCameraPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, LAYOUT_ROWS - 1));
        linearLayout.addView(new View(getActivity()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera is opened here and released in onPause. Any failure, including Camera.open
        // throwing, becomes CAMERA_FAILURE. It is silently dropped when no error callback is set.
        try {
            // Open the selected camera
            mCamera = Camera.open(mCurrentCamera);
            // The id must be set before setCamera, which may start the preview at once and needs
            // the id for the display orientation.
            mCameraPreview.setCameraId(mCurrentCamera);
            mCameraPreview.setCamera(mCamera);
            // Flash is applied after setCamera, because the preview ignores setFlashMode while it
            // has no camera.
            mCameraPreview.setFlashMode(mFlashMode);

            // mStartAutoCapture is never cleared, so once requested, auto-capture is re-armed on
            // every resume.
            if (mStartAutoCapture) {
                mCameraPreview.startOneShotAutoCapture();
            }
        }
        catch (Exception e) {
            if (mErrorCallback != null)
                mErrorCallback.onError(ErrorCallback.Error.CAMERA_FAILURE, "Failed to open the camera.", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releasing in onPause frees the camera whenever the fragment leaves the foreground.
        releaseCameraSafely();
    }

    /**
     * Stop the preview and release the camera resource back to the system.
     */
    private void releaseCameraSafely() {
        // The preview is detached first so its capture and focus calls become no-ops. The preview
        // callback is cleared before release so no frames arrive afterwards. Nulling mCamera makes
        // a second call do nothing.
        if (mCamera != null) {
            mCameraPreview.setCamera(null);
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Sets the {@link com.talretor.onyx.ui.CaptureConfiguration} to customize the callbacks
     * for different fingerprint image types and other options.
     *
     * @param captureConfig Specifies to which handlers fingerprints should be delivered
     */
    public void setCaptureConfiguration(CaptureConfiguration captureConfig) {
        // The value is stored for onCreate and forwarded at once if the preview already exists.
        mCaptureConfig = captureConfig;

        if (mCameraPreview != null) {
            mCameraPreview.setCaptureConfiguration(mCaptureConfig);
        }
    }

    /**
     * Sets a callback to receive error messages on fingerprint capture.
     *
     * @param errorCallback Handler of errors.
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
        mErrorCallback = errorCallback;

        if (mCameraPreview != null) {
            mCameraPreview.setErrorCallback(mErrorCallback);
        }
    }

    /**
     * Sets the stability threshold to the provided value in milliseconds.
     *
     * @param value Time in milliseconds that the finger must be detected before it is captured.
     */
    public void setStabilityThreshold(long value) {
        mStabilityThreshold = value;

        if (mCameraPreview != null) {
            mCameraPreview.setStabilityThreshold(mStabilityThreshold);
        }
    }

    /**
     * Starts a single auto-capture.  This operation listens to finger detections,
     * when a finger is determined to be stable (see {@link #setStabilityThreshold(long)})
     * a fingerprint image will be captured and the auto-capture will become inactive.
     */
    public void startOneShotAutoCapture() {
        mStartAutoCapture = true;

        // The flag is kept so onResume can arm auto-capture again once a camera is open.
        if (mCameraPreview != null && mStartAutoCapture) {
            mCameraPreview.startOneShotAutoCapture();
        }
    }

    /**
     * Starts a single manual-capture.  This operation focuses the camera and captures an image.
     */
    public void startOneShotManualCapture() {
        if (mCameraPreview != null) {
            mCameraPreview.startOneShotManualCapture();
        }
    }

    /** Adds a listener to receive callbacks when a finger is detected. */
    public void addFingerDetectedCallback(FingerDetectedCallback callback) {
        // Only the latest callback is stored and replayed in onCreate. Each call after onCreate
        // adds one more listener to the preview.
        mDetectedCallback = callback;

        if (mCameraPreview != null) {
            mCameraPreview.addFingerDetectedCallback(mDetectedCallback);
        }
    }

    /**
     * Sets a custom reticle.
     *
     * @param reticleView The view containing the custom reticle.
     */
    public void setReticleView(AbstractReticleView reticleView) {
        // This must be called before onCreate. The preview takes its reticle only when it is
        // constructed.
        mReticleView = reticleView;
    }

    /**
     * Scales the reticle by the provided value.
     *
     * @param scale Scale factor for the reticle
     */
    public void setReticleScale(float scale) {
        mReticleScale = scale;

        if (mReticleView != null) mReticleView.setReticleScale(mReticleScale);
    }

    /**
     * The value is a View visibility constant. It is stored so onCreate can apply it to a reticle
     * created later.
     */
    public void setReticleVisibility(int visibility) {
        mReticleVisibility = visibility;

        if (mReticleView != null) mReticleView.setVisibility(mReticleVisibility);
    }

    /**
     * Sets the current flash mode for the camera.  Valid flash modes are defined as constants in
     * the {@link android.hardware.Camera.Parameters} object.
     *
     * @param flashMode The preferred flash mode
     */
    public void setFlashMode(String flashMode) {
        // If the camera does not support this mode, the preview falls back to torch, then on, then
        // its current mode.
        mFlashMode = flashMode;

        if (mCameraPreview != null) mCameraPreview.setFlashMode(mFlashMode);
    }

    /**
     * Sets the preferred layout mode, either {@link LayoutPreference#FULL} or {@link LayoutPreference#UPPER_THIRD}
     *
     * @param preference Preferred layout mode
     */
    public void setLayoutPreference(LayoutPreference preference) {
        // onCreate and onCreateView read this value, so it must be set before onCreate to apply.
        mLayoutPreference = preference;
    }

}
