/*
 * Turns one JPEG byte array into a raw bitmap, a preprocessed bitmap with its focus quality, and a
 * fingerprint template, doing the work off the UI thread. The image is rotated to its JPEG
 * orientation, resized and cropped, and then preprocessed by tfp. The template is generated from
 * the preprocessed image. Any callback left null skips its output, except that preprocessing
 * always runs because the template and focus quality come from it. onPostExecute hands the results
 * to the callbacks, or shows an error dialog if any step threw.
 */
package com.talretor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.tfp;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class FingerprintCaptureTask extends AsyncTask<byte[], Void, Void> {

  private Context                                                    mContext;
  private double                                                     mFocusQuality;
  /**
   * Set when any step throws; in that case onPostExecute calls no callback.
   */
  private Exception                                                  mException;

  private OnyxFragment.RawBitmapCallback                             mRawCallback;
  private OnyxFragment.ProcessedBitmapCallback                       mProcessedCallback;
  private OnyxFragment.FingerprintTemplateCallback                   mTemplateCallback;
  private FingerprintTemplate			mFingerprintTemplate;
  private Bitmap 						mRawFingerprintBitmap;
  private Bitmap 					mProcessedFingerprintBitmap;
  
  public FingerprintCaptureTask(
      Context context,
      OnyxFragment.RawBitmapCallback rawCallback,
      OnyxFragment.ProcessedBitmapCallback processedCallback,
      OnyxFragment.FingerprintTemplateCallback templateCallback) {
    
    mFocusQuality        = 0.0;
    mException           = null;
    mContext             = null;
    mRawCallback         = null;
    mProcessedCallback   = null;
    mTemplateCallback    = null;
    
    mFingerprintTemplate = null;
    mRawFingerprintBitmap = null;
    mProcessedFingerprintBitmap = null;
	
    mContext = context;
    mRawCallback = rawCallback;
    mProcessedCallback = processedCallback;
    mTemplateCallback = templateCallback;
  }
  
  @Override
  protected Void doInBackground(byte[]... params) {
    try {      
      /**
       * Convert JPEG byte array to Mat
       */
      //  Fetch the JPEG into a Mat object for ease of use.
      final Mat rawFingerprintMat = Utilities.jpegByteArrayToMat(params[0]);
      
      // Rotate according to the JPEG orientation, then resize and crop.
			int rawRotateDegrees = Utilities.getOrientation(params[0]);
			// With no rotation this is the same Mat as rawFingerprintMat.
			Mat correctRawFingerprint = (rawRotateDegrees != 0) ? Utilities.fastRotate(rawFingerprintMat, rawRotateDegrees) : rawFingerprintMat;
      Mat correctResizedRawFingerprint = Utilities.resizeAndCrop(correctRawFingerprint);
      
      /**
       * Raw callback
       */
      if (mRawCallback != null) {
    	// The bitmap takes the exact pixel size of the cropped Mat, as matToBitmap needs.
    	mRawFingerprintBitmap = Bitmap.createBitmap(
    		(int) correctResizedRawFingerprint.size().width, 
    		(int) correctResizedRawFingerprint.size().height, 
    		Bitmap.Config.ARGB_8888);

    	Utils.matToBitmap(correctResizedRawFingerprint, mRawFingerprintBitmap);
      }
      
      /**
       * Preprocessed callback
       */
      Mat preprocessedOutput = new Mat();
      {
        final double[] returnValue       = new double[1];
        // The return value is the focus quality, which later goes to the processed callback; the
        // image itself is written into preprocessedOutput.
        returnValue[0]      = tfp.preprocessFingerprint(correctResizedRawFingerprint, preprocessedOutput);
        
        mFocusQuality = returnValue[0];
      }
      
      // Only the conversion to a bitmap depends on this callback; preprocessing has already run.
      if (mProcessedCallback != null) {        
    	mProcessedFingerprintBitmap = Bitmap.createBitmap(
            (int) preprocessedOutput.size().width, 
            (int) preprocessedOutput.size().height, 
            Bitmap.Config.ARGB_8888);

    	Utils.matToBitmap(preprocessedOutput, mProcessedFingerprintBitmap);
      }
      
      /**
       * Fingerprint template callback
       */
      if (mTemplateCallback != null) {
    	  /**
    	   * Fingerprint template
           */
          FingerprintTemplate ft = tfp.generateFingerprintTemplate(preprocessedOutput);
          // Held until onPostExecute so the callback gets it on the UI thread.
          mFingerprintTemplate = ft;
      }

      // The native images are freed now, not when the collector gets to them
      rawFingerprintMat.release();
      correctRawFingerprint.release();
      correctResizedRawFingerprint.release();
      preprocessedOutput.release();
    } catch (Exception e) {
      // The first failing step ends the work, and nothing after it runs.
      mException = e;
    }
    return null;
  }
  
  @Override
  protected void onPostExecute (Void result) {
    // Callbacks fire in the order raw, processed, template, and each one that is set gets its
    // result.
    if (mException == null) {
      if (mRawCallback != null) {
        mRawCallback.onRawBitmapReady(mRawFingerprintBitmap);
      }
      if (mProcessedCallback != null) {
        mProcessedCallback.onProcessedBitmapReady(mProcessedFingerprintBitmap, mFocusQuality);
      }
      if (mTemplateCallback != null) {
        mTemplateCallback.onFingerprintTemplateReady(mFingerprintTemplate);
      }
    }
    else {
      //  Exception occurred.  Alert the user.
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      // The dialog needs mContext to be able to host a window, such as an Activity.
      builder.setMessage(mException.getMessage())
             .setCancelable(false)
             .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                      }
                 })
             .setTitle("Capture error");
      AlertDialog errorDialog = builder.create();
      
      //  And display the dialog to the user
      errorDialog.show();
    }
  }
}
