/*
 * Turns one JPEG capture into the fingerprint outputs requested by a CaptureConfiguration, doing
 * the work in an AsyncTask background step. doInBackground first checks the cached license status
 * and counts a use. It then decodes the JPEG, corrects EXIF orientation, resizes and crops, and
 * applies rotation, inversion and flip. Raw, processed, WSQ, enhanced and template outputs are
 * derived only for callbacks that are set. Results and any exception are kept in fields and
 * delivered in onPostExecute. setCaptureConfiguration must be called before execution because both
 * phases read the configuration.
 */
package com.talretor.onyx.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.NfiqMetrics;
import com.talretor.onyx.core;
import com.talretor.onyx.licensing.License;
import com.talretor.onyx.licensing.LicenseException;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class FingerprintCaptureTask extends AsyncTask<byte[], Void, Void> {

    private FingerprintTemplate mFingerprintTemplate = null;
    private Bitmap mRawFingerprintBitmap = null;
    private Bitmap mProcessedFingerprintBitmap = null;
    private Bitmap mEnhancedFingerprintBitmap = null;
    private byte[] mWsqData = null;
    /**
     * Replaced once NFIQ and focus values are computed; the default keeps the field non-null.
     */
    private CaptureMetrics mMetrics = new CaptureMetrics();
    /**
     * Set only when the license check or usage count fails, so onPostExecute reports
     * LICENSING_FAILURE instead of FINGERPRINT_CAPTURE_FAILURE.
     */
    private boolean mLicenseErrorOccurred = false;
    /**
     * Any exception from doInBackground is stored here rather than thrown, so onPostExecute can
     * route it to the error callback.
     */
    private Exception mException = null;
    private Context mContext = null;
    private CaptureConfiguration mCaptureConfig = null;
    private OnyxFragment.ErrorCallback mErrorCallback = null;

    public FingerprintCaptureTask(Context context) {
        mContext = context;
    }

    public void setCaptureConfiguration(CaptureConfiguration captureConfig) {
        mCaptureConfig = captureConfig;
    }

    public void setErrorCallback(OnyxFragment.ErrorCallback callback) {
        mErrorCallback = callback;
    }

    @Override
    protected Void doInBackground(byte[]... params) {
        try {
            // Make sure that we are licensed
            License license = License.getInstance(mContext);

            // Only INVALID is rejected here; any other cached status goes on to count a use.
            License.LicenseStatus status = license.getCachedLicenseStatus();
            if (status == License.LicenseStatus.INVALID) {
                mLicenseErrorOccurred = true;
                throw new Exception("License is not valid.");
            } else {
                try {
                    // The use is counted before any image work, so a capture that later fails
                    // during processing has still been counted.
                    license.incrementUsageCount();
                } catch (LicenseException lex) {
                    mLicenseErrorOccurred = true;
                    throw lex;
                }
            }

            // Convert JPEG data into a Matrix
            Mat jpegData = Util.jpegByteArrayToMat(params[0]);

            // Use the EXIF orientation, if any, to fix the orientation of the
            // image.
            int orientation = Util.getOrientation(params[0]);

            Mat fingerprintImage;
            // The EXIF rotation is applied before resizeAndCrop, and the intermediate oriented Mat
            // is released at once because only fingerprintImage is used afterwards.
            if (orientation != 0) {
                Mat oriented = Util.fastRotate(jpegData, orientation);
                fingerprintImage = Util.resizeAndCrop(oriented);
                oriented.release();
            } else {
                fingerprintImage = Util.resizeAndCrop(jpegData);
            }

            // Rotate image if necessary
            rotateImage(fingerprintImage);

            // Invert image if necessary
            invertImage(fingerprintImage);

            // Flip image if necessary
            flipImage(fingerprintImage);

            // Create a Bitmap for the fingerprint image if requested
            if (mCaptureConfig.getRawBitmapCallback() != null) {
                // The bitmap is sized from the final Mat after rotation, inversion and flip, so
                // its dimensions match what matToBitmap copies into it.
                mRawFingerprintBitmap =
                        Bitmap.createBitmap((int) fingerprintImage.size().width,
                                (int) fingerprintImage.size().height, Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(fingerprintImage, mRawFingerprintBitmap);
            }

            // The processed image is always computed for the quality metrics
            Mat processedMat = new Mat();
            // Runs whether or not a processed bitmap is requested, because NFIQ, WSQ and the
            // template without enhancement all read processedMat.
            double focusMeasure =
                    core.preprocessFingerprint(fingerprintImage, processedMat);

            // Compute NFIQ metrics
            NfiqMetrics nfiqMetrics = core.computeNfiq(processedMat);

            mMetrics = new CaptureMetrics(nfiqMetrics, focusMeasure);

            if (mCaptureConfig.getProcessedBitmapCallback() != null) {
                // Create bitmap for processed image
                mProcessedFingerprintBitmap =
                        Bitmap.createBitmap((int) processedMat.size().width,
                                (int) processedMat.size().height, Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(processedMat, mProcessedFingerprintBitmap);
            }

            if (mCaptureConfig.getWsqCallback() != null) {
                // Create WSQ data
                mWsqData = core.matToWsq(processedMat);
            }

            // Both are allocated even when the enhanced callback is unset, so the releases at the
            // end of the try block can run without checks.
            Mat enhancedMat = new Mat();
            Mat detailFeatures = new Mat();
            if (mCaptureConfig.getEnhancedBitmapCallback() != null) {
                // Enhance the fingerprint for display and feature extraction and
                // convert to a Bitmap
                core.enhanceFingerprint(processedMat, enhancedMat, detailFeatures);
                mEnhancedFingerprintBitmap =
                        Bitmap.createBitmap((int) enhancedMat.size().width,
                                (int) enhancedMat.size().height, Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(enhancedMat, mEnhancedFingerprintBitmap);
            }

            // With an enhanced callback set, enhancedMat and detailFeatures already hold results
            // and are reused; otherwise the template is generated from the processed image.
            if (mCaptureConfig.getFingerprintTemplateCallback() != null) {
                // Reuse the enhanced image and features if they were computed,
                // otherwise generate the template from the processed image
                if (mCaptureConfig.getEnhancedBitmapCallback() != null) {
                    mFingerprintTemplate =
                            core
                                    .generateFingerprintTemplate(enhancedMat, detailFeatures);
                } else {
                    mFingerprintTemplate =
                            core.generateFingerprintTemplate(processedMat);
                }
            }

            // The native images are freed now, not when the collector gets to them
            jpegData.release();
            fingerprintImage.release();
            processedMat.release();
            enhancedMat.release();
            detailFeatures.release();
        } catch (Exception e) {
            mException = e;
        }

        return null;
    }

    private void rotateImage(Mat fingerprintImage) {
        if (mCaptureConfig.getRotation() != 0) {
            Mat rotatedImage = Util.fastRotate(fingerprintImage, mCaptureConfig.getRotation());
            // copyTo writes the result into the caller's Mat, reallocating it if the size changed,
            // because this method cannot replace the caller's reference.
            rotatedImage.copyTo(fingerprintImage);
            rotatedImage.release();
        }
    }

    private void invertImage(Mat fingerprintImage) {
        if (mCaptureConfig.isShouldInvert()) {
            // In-place bitwise NOT: in an 8-bit image, a value v becomes 255 - v, so 30 becomes
            // 225.
            Core.bitwise_not(fingerprintImage, fingerprintImage);
        }
    }

    private void flipImage(Mat fingerprintImage) {
        switch (mCaptureConfig.getFlip()) {
            // OpenCV flip code 1 mirrors left to right, 0 mirrors top to bottom, and -1 does both.
            case HORIZONTAL:
                Core.flip(fingerprintImage, fingerprintImage, 1);
                break;
            case VERTICAL:
                Core.flip(fingerprintImage, fingerprintImage, 0);
                break;
            case BOTH:
                Core.flip(fingerprintImage, fingerprintImage, -1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostExecute(Void v) {
        // On failure, no result or animation callback runs; the error callback is optional, so
        // with none set nothing is delivered.
        if (mException != null) {
            if (mLicenseErrorOccurred) {
                if (mErrorCallback != null) {
                    mErrorCallback.onError(OnyxFragment.ErrorCallback.Error.LICENSING_FAILURE,
                            mException.getMessage(), mException);
                }
            } else {
                if (mErrorCallback != null) {
                    mErrorCallback.onError(OnyxFragment.ErrorCallback.Error.FINGERPRINT_CAPTURE_FAILURE,
                            mException.getMessage(), mException);
                }
            }
        } else {
            // onCapturing(false) runs first, before any result is delivered, and only on success.
            if (mCaptureConfig.getCaptureAnimationCallback() != null) {
                mCaptureConfig.getCaptureAnimationCallback().onCapturing(false);
            }
            if (mCaptureConfig.getRawBitmapCallback() != null) {
                mCaptureConfig.getRawBitmapCallback().onRawBitmapReady(mRawFingerprintBitmap);
            }

            // The processed, WSQ and enhanced callbacks all receive the same CaptureMetrics
            // instance.
            if (mCaptureConfig.getProcessedBitmapCallback() != null) {
                mCaptureConfig.getProcessedBitmapCallback().onProcessedBitmapReady(
                        mProcessedFingerprintBitmap, mMetrics);
            }

            if (mCaptureConfig.getWsqCallback() != null) {
                mCaptureConfig.getWsqCallback().onWsqReady(mWsqData, mMetrics);
            }

            if (mCaptureConfig.getEnhancedBitmapCallback() != null) {
                mCaptureConfig.getEnhancedBitmapCallback().onEnhancedBitmapReady(
                        mEnhancedFingerprintBitmap, mMetrics);
            }

            if (mCaptureConfig.getFingerprintTemplateCallback() != null) {
                mCaptureConfig.getFingerprintTemplateCallback().onFingerprintTemplateReady(
                        mFingerprintTemplate);
            }
        }
    }
}
