package com.talretor.onyx.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.talretor.onyx.autocapture.AutoCaptureContext;
import com.talretor.onyx.tracking.FingerDetectedCallback;
import com.talretor.onyx.tracking.FingerDetectorHandler;
import com.talretor.onyx.tracking.FingerDetectorWorker;
import com.talretor.onyx.ui.reticles.AbstractReticleView;
import com.talretor.onyx.ui.reticles.Reticle;
import com.talretor.onyx.ui.transforms.CenterCropPreviewToViewTransformFactory;
import com.talretor.onyx.ui.transforms.CenterCropTransformFactory;
import com.talretor.onyx.ui.transforms.FitCenterTransformFactory;
import com.talretor.onyx.ui.transforms.TransformFactory;
import com.talretor.onyx.ui.transforms.UpperThirdPreviewToViewTransformFactory;

import java.io.IOException;
import java.util.List;

/**
 * Contains the camera/surface view and reticle, receives fingerprint {@link android.graphics.Bitmap}
 * byte arrays and processes key events through the {@link com.talretor.onyx.ui.CameraController}
 */
class OnyxPreview extends FrameLayout implements TextureView.SurfaceTextureListener, CameraController
{
    private static final String TAG = OnyxPreview.class.getSimpleName();

    /** Time delay in milliseconds before the reticle returns to idle after an auto-focus. */
    private static final long MANUAL_RETICLE_DELAY = 1000;

    /** Worker thread for executing finger detection. */
    private FingerDetectorWorker mFingerDetector;

    /** Handles the finger detection events and forwards to the listeners. */
    private final FingerDetectorHandler mDetectorHandler = new FingerDetectorHandler();

    /**
     * The context drives auto-capture through this preview as its CameraController. The
     * constructor registers it as a detection listener.
     */
    private AutoCaptureContext mAutoCaptureContext = new AutoCaptureContext(this);

    /** The container view used to display the view finder and reticle over the camera preview. */
    private TextureView mTextureView;

    /** The current camera in use. */
    private Camera mCamera;

    /** The opened camera camera ID */
    private int mCameraId;

    /** The preview dimensions. */
    private Camera.Size mPreviewSize;

    /** The maximum picture size produced by frames. */
    private Camera.Size mMaxPictureSize;

    /** The list of supported camera preview dimensions. */
    private List<Camera.Size> mSupportedPreviewSizes;

    /** Holds the auto-capture state; true if auto-capture should be performed */
    private volatile boolean mShouldAutoCapture = false;

    /** The current capture configuration. */
    private CaptureConfiguration mCaptureConfig = null;

    /**
     * Camera errors, parameter failures, focus failures and capture-task errors all go to this one
     * callback.
     */
    private OnyxFragment.ErrorCallback mOnyxErrorCallback = null;

    /** Contains the user preference for the camera preview. */
    private OnyxFragment.LayoutPreference mLayoutPreference = OnyxFragment.LayoutPreference.UPPER_THIRD;

    /** Uses for showing the reticle, can be overridden. */
    private AbstractReticleView mReticleView;

    /**
     * Dispatches events from the camera to the user-facing listeners.
     */
    private Camera.ErrorCallback mCameraErrorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            Log.e(TAG, "Received camera error: " + error);
            // The numeric camera error code is passed through only as message text.
            sendErrorNotification(OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE, "Received camera error code: " + error, null);
        }
    };

    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // The capture configuration must be non-null by the time a picture is taken, because
            // it is dereferenced here without a check.
            if (mCaptureConfig.getCaptureAnimationCallback() != null)
                mCaptureConfig.getCaptureAnimationCallback().onCapturing(true);
        }
    };

    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Processing runs in a FingerprintCaptureTask only when at least one output callback
            // is configured. The preview is restarted either way, because takePicture stops it.
            if (mCaptureConfig.anyCallbacksValid()) {
                FingerprintCaptureTask task = new FingerprintCaptureTask(getContext());
                task.setCaptureConfiguration(mCaptureConfig);
                task.setErrorCallback(mOnyxErrorCallback);
                task.execute(data);
            }

            startPreview();
        }

        private void startPreview() {
            if (mCamera != null)
            {
                // Parameters are reapplied before the restart. Focus and metering areas are set
                // after startPreview, as on first start.
                setOptimalCameraParameters(mCamera);
                mCamera.startPreview();
                setCameraAreas();
            }
        }
    };

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames are dropped until the first surface-available event has created a detector
            // worker.
            if (mFingerDetector != null) {
                mFingerDetector.executeFingerDetector(data);
            }
        }
    };

    @Override
    public synchronized void sendErrorNotification(final OnyxFragment.ErrorCallback.Error errorCode, final String message, final Exception cause) {
        if (mOnyxErrorCallback != null)
            mOnyxErrorCallback.onError(errorCode, message, cause);
    }

    /**
     * Creates a new live preview for camera frames.
     *
     * @param context Provides access to the AndroidManifest and resource files.
     */
    @SuppressWarnings("deprecation")
    OnyxPreview(Context context, AbstractReticleView reticleView, OnyxFragment.LayoutPreference layoutPreference) {
        super(context);

        mReticleView = reticleView;
        mTextureView = new TextureView(context);
        mLayoutPreference = layoutPreference;
        // Registering here makes every detection reach the auto-capture logic, whether or not a
        // user listener is added.
        mDetectorHandler.addFingerDetectedCallback(mAutoCaptureContext);

        mTextureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTextureView);
    }

    /**
     * Adds a listener to receive callbacks when a finger is detected.
     */
    public void addFingerDetectedCallback(FingerDetectedCallback callback) {
        mDetectorHandler.addFingerDetectedCallback(callback);
    }

    /**
     * Sets the stability threshold to the provided value in milliseconds.
     *
     * @param value Time in milliseconds that the finger must be detected before it is captured.
     */
    public void setStabilityThreshold(long value) {
        mAutoCaptureContext.setStabilityThreshold(value);
    }

    /**
     * Sets the {@link com.talretor.onyx.ui.CaptureConfiguration} to customize the callbacks
     * for different fingerprint image types and other options.
     *
     * @param captureConfig Specifies to which handlers fingerprints should be delivered
     */
    public void setCaptureConfiguration(CaptureConfiguration captureConfig) {
        mCaptureConfig = captureConfig;
    }

    /**
     * Sets a callback to receive error messages on fingerprint capture.
     * @param errorCallback Handler of errors.
     */
    public void setErrorCallback(OnyxFragment.ErrorCallback errorCallback) {
        mOnyxErrorCallback = errorCallback;
    }

    /**
     * Set the camera id that corresponds to the camera currently in use.
     */
    public void setCameraId(int camId) {
        mCameraId = camId;
    }

    /**
     * Set the current camera in use.
     * @param camera Reference to the current open camera.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;

        // Passing null only drops the reference. Callbacks stay on the old camera until the caller
        // clears and releases it.
        if (mCamera != null) {
            mCamera.setErrorCallback(mCameraErrorCallback);
            mCamera.setPreviewCallback(mPreviewCallback);
            setOptimalCameraParameters(mCamera);

            // If the surface already exists, start the preview manually, otherwise use the callback to initiate the preview.
            if (mTextureView.isAvailable()) {
                startPreviewOnTextureView(mTextureView.getSurfaceTexture(), getDisplayOrientation());
            }
            else {
                // Once the surface is ready, onSurfaceTextureAvailable starts the preview and the
                // detector worker. When the surface is already available, only the preview is
                // started here.
                mTextureView.setSurfaceTextureListener(this);
            }
        }
    }

    /**
     * The picture size is chosen first, because the preview size is picked to match its aspect
     * ratio. For example, 4000x3000 gives a target of 1.333. setParameters comes last, so any
     * failure leaves the camera settings unchanged.
     */
    private void setOptimalCameraParameters(Camera camera) {
        try {
            Camera.Parameters cameraParams = camera.getParameters();

            mMaxPictureSize = Util.getOptimalPictureSize(cameraParams.getSupportedPictureSizes());
            cameraParams.setPictureSize(mMaxPictureSize.width, mMaxPictureSize.height);

            mSupportedPreviewSizes = cameraParams.getSupportedPreviewSizes();
            double targetRatio = (double) mMaxPictureSize.width / mMaxPictureSize.height;
            mPreviewSize = Util.getOptimalPreviewSize((Activity) getContext(), mSupportedPreviewSizes, targetRatio);
            cameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

            // Device adjustments are applied before the focus mode and preview format are set.
            cameraParams = perDeviceCameraSettings(cameraParams);
            cameraParams.setFocusMode(getOptimalFocusMode(cameraParams.getSupportedFocusModes()));
            // Preview frames are handed to the detector as NV21 byte buffers.
            cameraParams.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(cameraParams);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
            sendErrorNotification(OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE, "Failed to set camera parameters", e);
        }
    }

    /**
     * Camera parameter adjustments that are needed on individual devices due to hardware/software differences.
     * @param params Camera parameter object, you can adjust settings for your device here.
     * @return The adjusted params object to be set.
     */
    private Camera.Parameters perDeviceCameraSettings(Camera.Parameters params) {
        // Models are matched by substring of Build.MODEL. The adjustment is counted in steps above
        // the minimum exposure compensation.
        if (Build.MODEL.contains("Nautiz X1"))
            params.setExposureCompensation(params.getMinExposureCompensation() + 1);

        if (Build.MODEL.contains("PA700"))
            params.setExposureCompensation(params.getMinExposureCompensation() + 10);

        return params;
    }

    /**
     * Determines the optimal camera auto-focus mode.
     *
     * @param supportedFocusModes The set of supported focus modes.
     * @return The optimal focus mode.
     */
    @SuppressWarnings("deprecation")
    private String getOptimalFocusMode(List<String> supportedFocusModes) {
        // Macro is preferred, then auto. Otherwise the camera's current focus mode is kept.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
            return Camera.Parameters.FOCUS_MODE_MACRO;
        else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            return Camera.Parameters.FOCUS_MODE_AUTO;

        return mCamera.getParameters().getFocusMode();
    }

    /**
     * Based on the current display rotation and camera id, find the adjustment to the camera display orientation.
     * @return The rotation of the camera display in degrees relative to
     * how it is initially displayed on the root raster.
     */
    private int getDisplayOrientation() {
        return Util.getDisplayOrientation(Util.getDisplayRotation((Activity) getContext()), mCameraId);
    }

    /**
     * Start a live preview for image frames.
     * @param surfaceTexture The {@link SurfaceTexture} to draw the images to.
     */
    private void startPreviewOnTextureView(SurfaceTexture surfaceTexture, int displayOrientation) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(surfaceTexture);
                mCamera.startPreview();
                // The rotation is set after startPreview, for both the saved JPEG and the
                // on-screen preview.
                setCameraDisplayOrientation(mCamera, displayOrientation);
            }
            catch (IOException e) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
                sendErrorNotification(OnyxFragment.ErrorCallback.Error.CAMERA_FAILURE, "Failed to start camera preview.", e);
            }
        }
    }

    /**
     * Sets the clockwise rotation of the preview display in degrees. This
     * affects the preview frames and the picture displayed after snapshot.
     *
     * @param degrees Rotation degrees, only 0, 90, 180, and 270 are supported.
     */
    @SuppressWarnings("deprecation")
    private static void setCameraDisplayOrientation(Camera camera, int degrees) {
        // See android.hardware.Camera.Parameters.setRotation for
        // documentation.
        Camera.Parameters params = camera.getParameters();
        // setRotation affects the captured JPEG. setDisplayOrientation affects only what is shown
        // on screen.
        params.setRotation(degrees);
        camera.setParameters(params);
        camera.setDisplayOrientation(degrees);
    }

    /**
     * Start the camera preview here because we have the dimensions of the view and preview.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A surface-available event follows setCamera, because setCamera is the only place the
        // listener is attached.
        TransformFactory transformFactory = createTransformFactory(mLayoutPreference);
        Matrix matrix;

        // Camera preview sizes are landscape. In a portrait surface the dimensions are swapped, so
        // a 1920x1080 preview is treated as 1080x1920.
        if (width > height)
            matrix = transformFactory.makeTransform(mTextureView.getWidth(), mTextureView.getHeight(), mPreviewSize.width, mPreviewSize.height);
        else
            matrix = transformFactory.makeTransform(mTextureView.getWidth(), mTextureView.getHeight(), mPreviewSize.height, mPreviewSize.width);

        mTextureView.setTransform(matrix);

        startPreviewOnTextureView(surface, getDisplayOrientation());
        setCameraAreas();

        Matrix fingerLocTransform = createFingerLocationTransform(mLayoutPreference);

        // The surface can become available again after being destroyed. The old worker is stopped
        // so only one consumes frames.
        stopWorkerThread();

        mFingerDetector = new FingerDetectorWorker(mPreviewSize, fingerLocTransform);
        mFingerDetector.setOutputHandler(mDetectorHandler);
        // The worker measures how the finger fills the reticle's region, which the reticle keeps
        // up to date in place.
        mFingerDetector.setActiveRegion(mReticleView.getActiveRegion());
        new Thread(mFingerDetector, "FingerDetectorWorker").start();
    }

    private TransformFactory createTransformFactory(OnyxFragment.LayoutPreference layoutPreference) {
        if (layoutPreference == OnyxFragment.LayoutPreference.UPPER_THIRD) {
            return new FitCenterTransformFactory();
        }
        else {
            return new CenterCropTransformFactory();
        }
    }

    private Matrix createFingerLocationTransform(OnyxFragment.LayoutPreference layoutPreference) {
        Matrix fingerLocTransform;

        if (layoutPreference == OnyxFragment.LayoutPreference.UPPER_THIRD) {
            // In UPPER_THIRD the texture view is one of LAYOUT_ROWS rows, while the reticle spans
            // the whole root. Multiplying by 3 maps detections to the full height, so a 600 px
            // view maps to 1800 px.
            fingerLocTransform = new UpperThirdPreviewToViewTransformFactory(getDisplayOrientation()).makeTransform(mTextureView.getWidth(), mTextureView.getHeight() * (int)OnyxFragment.LAYOUT_ROWS, mPreviewSize.width, mPreviewSize.height);
        }
        else {
            fingerLocTransform = new CenterCropPreviewToViewTransformFactory(getDisplayOrientation()).makeTransform(mTextureView.getWidth(), mTextureView.getHeight(), mPreviewSize.width, mPreviewSize.height);
        }

        return fingerLocTransform;
    }

    /**
     * Sets the camera focus and metering areas to areas centered in the preview.
     */
    private void setCameraAreas() {
        // The edge insets of the focus and metering areas are hardcoded.
        setCameraFocusArea(new CenterAreaGenerator(0.05));
        setCameraMeteringArea(new CenterAreaGenerator(0.06));
    }

    /**
     * Sets the camera focus areas to the areas produced by the given generator.
     */
    private void setCameraFocusArea(AreaGenerator generator) {
        if (mCamera != null) {
            Camera.Parameters cameraParams = mCamera.getParameters();

            // Areas are set only when the camera supports at least one. The parameters are written
            // back either way.
            if (cameraParams.getMaxNumFocusAreas() > 0) {
                cameraParams.setFocusAreas(generator.generate());
            }

            mCamera.setParameters(cameraParams);
        }
    }

    /**
     * Sets the camera metering areas to the areas produced by the given generator.
     */
    private void setCameraMeteringArea(AreaGenerator generator) {
        if (mCamera != null) {
            Camera.Parameters cameraParams = mCamera.getParameters();

            if (cameraParams.getMaxNumMeteringAreas() > 0) {
                cameraParams.setMeteringAreas(generator.generate());
            }

            mCamera.setParameters(cameraParams);
        }
    }

    /**
     * Stops the finger detection worker, if one is running.
     */
    private void stopWorkerThread() {
        if (mFingerDetector != null) {
            mFingerDetector.quit();
        }
    }

    /**
     * Stop the worker thread when the surface is destroyed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopWorkerThread();
        // Returning true lets the view release the SurfaceTexture. The camera itself is
        // released in the fragment's onPause.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    /**
     * Attempts to auto-focus the camera.
     *
     * @param callback Called when the auto-focus has been attempted.
     */
    @Override
    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            // Any focus still running is cancelled first. Without a camera, the callback fails at
            // once with a null camera.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(callback);
        }
        else {
            callback.onAutoFocus(false, null);
        }
    }

    /** Cancels an in-process auto-focus. */
    @Override
    public synchronized void cancelAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    /** Starts a single auto-capture. Calling multiple times has no effect. */
    @Override
    public synchronized void startOneShotAutoCapture() {
        // The flag is volatile and read through shouldAutoCapture. Clearing it after a capture is
        // left to stopOneShotAutoCapture.
        mShouldAutoCapture = true;
    }

    /** Stops any subsequent auto-capture. Calling multiple times has no effect. */
    @Override
    public synchronized void stopOneShotAutoCapture() {
        mShouldAutoCapture = false;
    }

    /** Indicates whether an auto-capture should be performed when the finger is stable. */
    @Override
    public synchronized boolean shouldAutoCapture() {
        return mShouldAutoCapture;
    }

    /** Focuses the camera and, on success, captures a fingerprint; the reticle shows the focus state. */
    @Override
    public void startOneShotManualCapture() {
        // The manual path ignores the auto-capture flag.
        getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.FOCUSING);

        autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // A capture is taken only after focus succeeds. Both outcomes reset the reticle to
                // IDLE after MANUAL_RETICLE_DELAY.
                if (success) {
                    getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.FOCUSED);
                    captureFingerprint();
                }
                else {
                    getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.AUTOFOCUS_FAILED);
                    sendErrorNotification(OnyxFragment.ErrorCallback.Error.AUTOFOCUS_FAILURE, "Hardware auto-focus failed.", null);
                }

                // The Handler binds to the Looper of the thread running the focus callback, so
                // that thread must have a Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getReticle().onAutoFocusStateChanged(Reticle.AutoFocusState.IDLE);
                    }
                }, MANUAL_RETICLE_DELAY); //Delay manually to give the user a visual signal for the state of the reticle
            }
        });
    }

    /**
     * Gets a reference to the reticle.
     *
     * @return A reticle allowing caller to set the appearance of the reticle.
     */
    @Override
    public synchronized Reticle getReticle() {
        return mReticleView;
    }

    /**
     * Captures a fingerprint image.
     */
    @Override
    public synchronized void captureFingerprint() {
        if (mCamera != null) {
            // Raw and postview callbacks are null, so only the JPEG reaches mPictureCallback.
            mCamera.takePicture(mShutterCallback, null, null, mPictureCallback);
        }
    }

    /**
     * Sets the camera flash mode.
     *
     * @param flashMode One of the flash mode constants in the Camera.Parameters object.
     */
    @Override
    public void setFlashMode(String flashMode) {
        // Without a camera this call is ignored. The fragment reapplies its stored mode on resume.
        if (mCamera != null) {
            Camera.Parameters cameraParams = mCamera.getParameters();

            // A null supported list means the camera has no flash control, and the flash mode is
            // left unchanged.
            if (cameraParams.getSupportedFlashModes() != null && mCamera.getParameters().getSupportedFlashModes().contains(flashMode))
                cameraParams.setFlashMode(flashMode);
            else if (cameraParams.getSupportedFlashModes() != null) {
                cameraParams.setFlashMode(getOptimalFlashMode(cameraParams.getSupportedFlashModes()));
            }

            mCamera.setParameters(cameraParams);
        }
    }

    /**
     * Determines the optimal flash mode, if the preferred mode is not available.
     *
     * @param flashModes The list of supported values for flash mode.
     * @return The optimal flash mode for this device.
     */
    private String getOptimalFlashMode(List<String> flashModes) {
        // Torch is preferred over on, since torch keeps the light lit. Otherwise the current mode
        // is kept.
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
            return Camera.Parameters.FLASH_MODE_TORCH;
        else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
            return Camera.Parameters.FLASH_MODE_ON;

        return mCamera.getParameters().getFlashMode();
    }
}
