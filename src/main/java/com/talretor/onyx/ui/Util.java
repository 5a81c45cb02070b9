package com.talretor.onyx.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/** Image, camera and geometry helpers for the capture. */
public class Util {

    /** Sides of the fingerprint image that resizeAndCrop makes, in pixels */
    private static final int IMAGE_SHORT_SIDE = 480;
    private static final int IMAGE_LONG_SIDE = 640;

    /** A preview size whose width-to-height ratio is this close to the target counts as matching */
    private static final double ASPECT_TOLERANCE = 0.01;

    /**
     * Decodes JPEG data into a Mat in Android's RGBA order, the order of a decoded Bitmap, so that
     * Utils.matToBitmap shows its true colours. The EXIF orientation is left to getOrientation.
     */
    public static Mat jpegByteArrayToMat(byte[] jpeg) {
        Mat bgr = Imgcodecs.imdecode(new MatOfByte(jpeg), Imgcodecs.IMREAD_COLOR | Imgcodecs.IMREAD_IGNORE_ORIENTATION);
        Mat rgba = new Mat();
        Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
        bgr.release();
        return rgba;
    }

    /**
     * Returns the clockwise rotation in degrees that the JPEG's EXIF orientation asks for, 0 when
     * it has none.
     */
    public static int getOrientation(byte[] jpeg) throws IOException {
        switch (new ExifInterface(new ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns a copy of the image turned clockwise by a multiple of 90 degrees. Rows and columns
     * are only moved, never resampled.
     */
    public static Mat fastRotate(Mat image, int degrees) {
        Mat rotated = new Mat();
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                Core.rotate(image, rotated, Core.ROTATE_90_CLOCKWISE);
                break;
            case 180:
                Core.rotate(image, rotated, Core.ROTATE_180);
                break;
            case 270:
                Core.rotate(image, rotated, Core.ROTATE_90_COUNTERCLOCKWISE);
                break;
            default:
                image.copyTo(rotated);
        }
        return rotated;
    }

    /**
     * Scales the image until it covers 480x640 (640x480 when it is landscape) and crops the
     * centre of that, so every camera's pictures give fingerprint images of one size. A 4:3
     * picture is only scaled, a 16:9 one loses the ends of its long side.
     */
    public static Mat resizeAndCrop(Mat image) {
        boolean portrait = image.rows() >= image.cols();
        int width = portrait ? IMAGE_SHORT_SIDE : IMAGE_LONG_SIDE;
        int height = portrait ? IMAGE_LONG_SIDE : IMAGE_SHORT_SIDE;
        double scale = Math.max((double) width / image.cols(), (double) height / image.rows());

        Mat resized = new Mat();
        Imgproc.resize(image, resized, new Size(Math.max(width, Math.round(image.cols() * scale)),
                Math.max(height, Math.round(image.rows() * scale))), 0, 0, Imgproc.INTER_AREA);

        Mat cropped = resized.submat(new org.opencv.core.Rect((resized.cols() - width) / 2,
                (resized.rows() - height) / 2, width, height)).clone();
        resized.release();
        return cropped;
    }

    /** The largest picture size, so the fingerprint is photographed in the most detail. */
    public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes) {
        Camera.Size optimal = sizes.get(0);

        for (Camera.Size size : sizes) {
            if ((long) size.width * size.height > (long) optimal.width * optimal.height) {
                optimal = size;
            }
        }

        return optimal;
    }

    /**
     * The preview size of the target width-to-height ratio whose height is closest to the
     * display's shorter side. A size of another ratio is chosen only when none has the target's.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        int targetHeight = Math.min(display.x, display.y);

        Camera.Size optimal = null;
        double lowestCost = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double cost = Math.abs(size.height - targetHeight);
            if (Math.abs((double) size.width / size.height - targetRatio) > ASPECT_TOLERANCE) {
                cost += Integer.MAX_VALUE;
            }
            if (cost < lowestCost) {
                lowestCost = cost;
                optimal = size;
            }
        }

        return optimal;
    }

    /** The display's rotation from its natural orientation, in degrees (Surface.ROTATION_90 is 1). */
    public static int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    /**
     * The clockwise rotation that shows the camera's frames upright on a display rotated by the
     * given degrees, for Camera.setDisplayOrientation. A front camera's preview is mirrored, so
     * its sensor orientation counts the other way.
     */
    public static int getDisplayOrientation(int displayRotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + displayRotation) % 360) % 360;
        }
        return (info.orientation - displayRotation + 360) % 360;
    }

    /** Rounds the rect's sides to the nearest pixels. */
    public static void rectFToRect(RectF rectF, Rect rect) {
        rectF.round(rect);
    }

    /** The rect rounded to pixels as an OpenCV Rect (x, y, width, height). */
    public static org.opencv.core.Rect rectFToCvRect(RectF rectF) {
        Rect rect = new Rect();
        rectFToRect(rectF, rect);
        return new org.opencv.core.Rect(rect.left, rect.top, rect.width(), rect.height());
    }
}
