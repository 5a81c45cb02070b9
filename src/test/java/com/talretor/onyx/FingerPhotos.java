package com.talretor.onyx;

import java.util.Random;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Synthesised photos (BGR, 480x640) of a fingertip coming up from the bottom edge: skin with
 * bright ridges whose pattern (type, core and period) is the finger's own, as a camera with
 * flash would take them. OpenCV must be loaded (OpenCVLoader.initDebug()).
 */
public final class FingerPhotos {

    public static final int WIDTH = 480, HEIGHT = 640;

    public enum Type { LOOP, WHORL, ARCH }

    /** A finger: its pattern's type and ridge period, and from its seed the core and ridge flow */
    public static final class Print {
        public final Type type;
        public final double period;
        public final double[] flow = new double[8];

        public Print(Type type, double period, long seed) {
            this.type = type;
            this.period = period;
            Random random = new Random(seed);
            for (int i = 0; i < flow.length; i++) {
                flow[i] = random.nextDouble();
            }
        }
    }

    public static final Print LOOP = new Print(Type.LOOP, 10, 1);
    public static final Print WHORL = new Print(Type.WHORL, 11, 2);

    /** The finger moved by (dx, dy) pixels and lit brighter (above 1) or darker */
    public static Mat photo(Print print, int dx, int dy, double light) {
        int r = 140, cx = WIDTH / 2 + dx, cy = 120 + r + dy;
        Random noise = new Random(dx * 31 + dy * 17);
        byte[] bgr = new byte[WIDTH * HEIGHT * 3];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double ex = Math.abs(x - cx) / (double) r, ey = Math.max(0, cy - y) / (double) r;
                // Outside the finger: a dim grey-blue background
                double[] colour = {70, 62, 55};
                double g = 0.8 + 0.2 * y / HEIGHT;
                if (ex * ex + ey * ey < 1) {
                    double[] k = print.flow;
                    double u = x - cx + 40 * k[0] - 20, v = y - cy + 40 * k[1] - 20;
                    double f = print.type == Type.ARCH ? v - 60 * Math.exp(-u * u / 8000)
                            : print.type == Type.LOOP && v > 0 ? Math.abs(u) : Math.hypot(u, v);
                    f += (4 + 4 * k[2]) * Math.sin(u / (15 + 30 * k[3]) + v / (15 + 30 * k[4]) + 6 * k[5])
                            + 4 * Math.sin(v / (20 + 30 * k[6]) + 6 * k[7]);
                    colour = new double[] {130, 160, 215};
                    g = light * (1 - 0.5 * Math.pow(ex * ex + ey * ey, 3))
                            * (0.85 + 0.2 * Math.cos(2 * Math.PI * f / print.period));
                }
                g += noise.nextGaussian() * 0.02;
                int i = (y * WIDTH + x) * 3;
                for (int c = 0; c < 3; c++) {
                    bgr[i + c] = (byte) Math.max(0, Math.min(255, Math.round(g * colour[c])));
                }
            }
        }
        Mat photo = new Mat(HEIGHT, WIDTH, CvType.CV_8UC3);
        photo.put(0, 0, bgr);
        return photo;
    }

    /** A frame with no finger in it */
    public static Mat empty() {
        return photo(LOOP, 0, 2 * HEIGHT, 1);
    }

    public static byte[] jpeg(Mat photo) {
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", photo, jpeg, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 90));
        return jpeg.toArray();
    }
}
