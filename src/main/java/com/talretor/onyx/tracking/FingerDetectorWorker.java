package com.talretor.onyx.tracking;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talretor.onyx.FillProperties;
import com.talretor.onyx.Finger;
import com.talretor.onyx.core;
import com.talretor.onyx.ui.Util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Class that locates fingertip coordinates within a given image.
 */
public class FingerDetectorWorker implements Runnable {

    /** Debugging tag */
    private static final String TAG = FingerDetectorWorker.class.getSimpleName();

    /** Current preview size */
    private Camera.Size mPreviewSize = null;

    /** Current affine transform from the camera preview to the view */
    private Matrix mPreviewToView = null;

    /** Current affine transform from the view to the camera preview */
    private Matrix mViewToPreview = null;

    /** Inputs are preview frame */
    private BlockingQueue<byte[]> mWorkQueue = new ArrayBlockingQueue<byte[]>(1);

    /** Handler for outputting finger location */
    private Handler mOutputHandler = null;

    /** Thread-safe variable for informing worker to stop */
    private AtomicBoolean mShouldStop = new AtomicBoolean(false);

    /** Active region in view coordinates for computing quality metrics */
    private RectF mActiveRegion = null;

    /**
     * Constructor
     * 
     * @param previewSize the current preview size of the camera
     * @param previewToView the current affine transform to map the camera
     *            preview to the reticle overlay
     */
    public FingerDetectorWorker(Camera.Size previewSize, Matrix previewToView) {
        // Setup
        mPreviewSize = previewSize;
        mPreviewToView = previewToView;
        mViewToPreview = new Matrix();
        // If previewToView cannot be inverted, invert() leaves mViewToPreview as the identity.
        mPreviewToView.invert(mViewToPreview);
    }

    /** Sets the output handler */
    public void setOutputHandler(Handler outputHandler) {
        mOutputHandler = outputHandler;
    }

    /** Sets the active area in view coordinates */
    public void setActiveRegion(RectF region) {
        mActiveRegion = region;
    }

    /**
     * Queues up a request to find the finger in a given preview frame.
     * 
     * @param previewFrame Frame from camera in YUV format.
     */
    public void executeFingerDetector(byte[] previewFrame) {
        // Only allow ourselves to store one frame at a time
        if (mWorkQueue.remainingCapacity() > 0) {
            if (previewFrame != null) {
                // The queue holds one frame and offer() never blocks, so frames that arrive while
                // one is pending are dropped, not queued.
                mWorkQueue.offer(previewFrame);
            }
        }
    }

    /** Informs the worker to exit */
    public void quit() {
        // Wakes a worker blocked in take(). The placeholder bytes are not used once the stop flag
        // is seen.
        mWorkQueue.offer(new byte[1]);
        mShouldStop.set(true);
    }

    @Override
    public void run() {
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Failed to load OpenCV libraries");
        } else {
            Log.d(TAG, "Loaded OpenCV successfully");
        }

        while (true) {
            // Wait forever to get the next task
            byte[] nv21 = null;
            try {
                nv21 = mWorkQueue.take();
            } catch (InterruptedException e) {
            }

            // Did someone tell us that we should stop?
            if (mShouldStop.get()) {
                // Clears the flag so a later run() on this worker does not exit at once.
                mShouldStop.set(false);
                return;
            }

            // Create a color image from the camera preview frame
            Mat yuvMat = Mat.zeros(mPreviewSize.height + mPreviewSize.height / 2, mPreviewSize.width,
                    CvType.CV_8UC1);
            // NV21 holds height * 1.5 rows of width bytes, so 640x480 needs 460,800 bytes. A frame
            // of any other length leaves the image black, and it is still processed.
            if (nv21 != null && nv21.length == yuvMat.total()) {
                yuvMat.put(0, 0, nv21);
            }

            Mat colorMat = new Mat(mPreviewSize.height, mPreviewSize.width, CvType.CV_8UC3);
            Imgproc.cvtColor(yuvMat, colorMat, Imgproc.COLOR_YUV2BGR_NV21);
            yuvMat.release();

            // Resize the image
            Size originalSize = colorMat.size();
            // Detection runs on a fixed 320x240 image, so finger coordinates come back in that
            // space.
            Size resizedSize = new Size(320, 240);
            Imgproc.resize(colorMat, colorMat, resizedSize);

            // Return fingertip and corresponding focus measure
            Finger finger = new Finger();
            // If detection throws, the default Finger and -1 stay in place, so a Fingertip is
            // still sent for this frame.
            double focusMeasure = -1;

            try {
                // Get location and image quality metrics
                finger = core.findFinger(colorMat);
                focusMeasure = core.focusMeasure(colorMat, finger);

                if (mActiveRegion != null) {
                    // Transform active region from view coordinates to resized
                    // preview coordinates
                    RectF activeRectF = new RectF();
                    Matrix transform = new Matrix(mViewToPreview);
                    // The scale is applied after view-to-preview, which maps the region into
                    // resized coordinates. A 640x480 preview scales by 0.5.
                    transform.postScale((float) (resizedSize.width / originalSize.width),
                            (float) (resizedSize.height / originalSize.height));
                    transform.mapRect(activeRectF, mActiveRegion);
                    Rect active = Util.rectFToCvRect(activeRectF);

                    // Get fill properties
                    FillProperties props;
                    try {
                        // Fill properties are only logged here and do not affect the Fingertip
                        // that is sent.
                        props = finger.getFillProperties(active);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to get FillProperties", e);

                        // Use some default values
                        props = new FillProperties();
                    }

                    Log.d(TAG, "props.heightRatio = " + props.getHeightRatio());
                    Log.d(TAG, "props.overlapRatio = " + props.getOverlapRatio());
                }
            } catch (Exception e) {
                // Log tracking failures and keep processing frames
                Log.e(TAG, "Failed during finger tracking.", e);
            }
            // The frame's native buffer is freed now, not when the collector gets to it
            colorMat.release();

            // Output the location
            Point fingerLocation = finger.tip();
            // Only positive coordinates are mapped to view space. Others are sent unchanged, in
            // resized-image units.
            if (isFingerLocationValid(fingerLocation)) {
                // Scale and transform the point
                Matrix transform = new Matrix();
                // Undoes the resize. A 640x480 preview gives a factor of 2, so (100, 50) becomes
                // (200, 100) before previewToView is applied.
                transform.setScale(((float) mPreviewSize.width / (float) resizedSize.width),
                        ((float) mPreviewSize.height / (float) resizedSize.height));
                Point transformedPoint = transformPoint(fingerLocation, transform);
                fingerLocation = transformPoint(transformedPoint, mPreviewToView);
            }

            if (mOutputHandler != null) {
                Message msg = mOutputHandler.obtainMessage();
                // A message goes out for every frame, whether or not a finger was found.
                msg.obj = new Fingertip(fingerLocation, focusMeasure);
                mOutputHandler.sendMessage(msg);
            }
        }
    }

    /** Determines is the given fingertip location is valid or not */
    private boolean isFingerLocationValid(Point fingerLocation) {
        return fingerLocation.x > 0 && fingerLocation.y > 0;
    }

    /** Transforms a point using a given transform */
    private Point transformPoint(Point point, Matrix transform) {
        // Passes through float, so coordinates keep only float precision.
        float[] floatPoint = new float[] {
                (float) point.x, (float) point.y
        };

        transform.mapPoints(floatPoint);

        return new Point(floatPoint[0], floatPoint[1]);
    }
}
