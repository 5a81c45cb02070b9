/*
 * Full-screen capture fragment: a camera preview with the ellipse overlay drawn above it. onCreate
 * builds both views and picks a back-facing camera, onResume opens that camera and gives it to the
 * preview, and onPause releases it. Processing callbacks go to the preview either in onCreate, if
 * they were set earlier, or at once once the preview exists.
 */
package com.talretor.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talretor.onyx.FingerprintTemplate;

/**
 * A full-screen fragment which implements our fingerprint capture
 * GUI.
 */
public class OnyxFragment extends Fragment {
  private static final String                         TAG              = OnyxFragment.class.getSimpleName();
  
  private OnyxPreview                                 mCameraPreview;
  private EllipseView                                 mEllipseView;
  private RawBitmapCallback                           mRawBitmapCallback = null;
  private ProcessedBitmapCallback                     mProcessedBitmapCallback = null;
  private FingerprintTemplateCallback                 mFingerprintTemplateCallback = null;

  /**
   * Not null only between onResume and onPause.
   */
  Camera mCamera;
  int mNumberOfCameras;
  int mCameraCurrentlyLocked;

  // The last rear facing camera found
  int mDefaultCameraId;
  /**
   * The camera opened on resume; it starts as the default back-facing camera.
   */
  int mCurrentCamera;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    mEllipseView = new EllipseView(getActivity());
    mCameraPreview = new OnyxPreview(getActivity(), mEllipseView);
    
    mCameraPreview.setProcessingCallbacks(mRawBitmapCallback, mProcessedBitmapCallback, mFingerprintTemplateCallback);
    
    //  Find the total number of cameras available
    mNumberOfCameras = Camera.getNumberOfCameras();

    //  Find a rear facing camera
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    // Keeps the last back-facing camera found: with cameras 0 back, 1 front and 2 back it picks 2.
    // With none, both ids stay 0.
    for (int i = 0; i < mNumberOfCameras; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        mDefaultCameraId = i;
        mCurrentCamera = i;
      }            
    }  
  }

  @Override
  public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    
    RelativeLayout mainLayout = new RelativeLayout(getActivity());
    mainLayout.setLayoutParams(fillParams);
    // The preview is added first, so the ellipse draws on top of it. Both outlive a view made
    // before (the fragment back from the back stack), so they leave its layout first.
    for (View view : new View[] {mCameraPreview, mEllipseView}) {
      // Removed from their old parent first, since a view can have only one parent and addView
      // would throw otherwise.
      if (view.getParent() != null) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
    }
    mainLayout.addView(mCameraPreview, fillParams);
    mainLayout.addView(mEllipseView, fillParams);
    
    return mainLayout;
  }

  @Override
  public void onResume() {
    super.onResume();
    
    mCamera = Camera.open(mCurrentCamera);
    // Opening the camera first and then passing both camera and id to the preview.
    mCameraCurrentlyLocked = mCurrentCamera;
      
    mCameraPreview.setCamera(mCamera);
    mCameraPreview.setCameraId(mCurrentCamera);
  }

  @Override
  public void onPause() {
    super.onPause();
    releaseCameraSafely();
  }

  private void releaseCameraSafely() {
    // The null check makes a second call, or a call with no open camera, do nothing.
    if (mCamera != null) {
      mCameraPreview.setCamera(null);
      
      mCamera.stopPreview();      
      mCamera.release();
      mCamera = null;
    }
  }

  /**
   * These callbacks run on the UI thread, from FingerprintCaptureTask.onPostExecute.
   */
  public interface RawBitmapCallback {
    void onRawBitmapReady(Bitmap bitmap);
  }

  public interface ProcessedBitmapCallback {
    /**
     * focusQuality is the value returned by tfp.preprocessFingerprint.
     */
    void onProcessedBitmapReady(Bitmap bitmap, double focusQuality);
  }

  public interface FingerprintTemplateCallback {
    void onFingerprintTemplateReady(FingerprintTemplate fingerprintTemplate);
  }

  /**
   * Can be called before or after onCreate.
   */
  public void setProcessingCallbacks(RawBitmapCallback rawCallback, ProcessedBitmapCallback processedCallback, FingerprintTemplateCallback templateCallback) {
    mRawBitmapCallback = rawCallback;
    mProcessedBitmapCallback = processedCallback;
    mFingerprintTemplateCallback = templateCallback;

    // Before onCreate the preview does not exist yet, and onCreate passes on the stored callbacks.
    if (mCameraPreview != null) {
        mCameraPreview.setProcessingCallbacks(mRawBitmapCallback, mProcessedBitmapCallback, mFingerprintTemplateCallback);
    }
  }
}
