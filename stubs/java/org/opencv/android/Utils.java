package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android Bitmap glue: copies a Mat of 8-bit grey, RGB or RGBA pixels
 * into an ARGB_8888 Bitmap of the same size, as the Android build of OpenCV does.
 */
public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat.depth() != CvType.CV_8U || mat.cols() != bmp.getWidth() || mat.rows() != bmp.getHeight()) {
            throw new IllegalArgumentException("Mat must be 8-bit and of the bitmap's size");
        }
        int channels = mat.channels();
        byte[] data = new byte[(int) mat.total() * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[(int) mat.total()];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * channels] & 0xff;
            int g = channels < 3 ? r : data[i * channels + 1] & 0xff;
            int b = channels < 3 ? r : data[i * channels + 2] & 0xff;
            int a = channels == 4 ? data[i * channels + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
