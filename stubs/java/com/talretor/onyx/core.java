package com.talretor.onyx;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for the maker's native fingerprint library (onyx-java-jni's SWIG class core; README,
 * "Stand-ins"). The image work is done on OpenCV, loaded by OpenCVLoader.initDebug():
 * <ul>
 * <li>a photo becomes grey, locally contrast-normalised and inverted, so ridges come out dark;</li>
 * <li>quality is the ridge coherence of the structure tensor;</li>
 * <li>a template is the band-passed ridge image of the fingertip, tapered to the ridge area;</li>
 * <li>two templates score their normalised correlation at the shift where it is best.</li>
 * </ul>
 */
public class core {

    /** Side of a template's ridge image, in pixels of the processed image */
    static final int TEMPLATE_SIZE = 256;

    /** Returns the focus measure of the photo (see focus) */
    public static double preprocessFingerprint(Mat src, Mat dst) {
        Mat grey = grey(src);
        Mat f = new Mat();
        grey.convertTo(f, CvType.CV_32F);
        Mat mean = new Mat();
        Imgproc.GaussianBlur(f, mean, new Size(0, 0), 8);
        Core.subtract(f, mean, f);
        Mat dev = new Mat();
        Core.multiply(f, f, dev);
        Imgproc.GaussianBlur(dev, dev, new Size(0, 0), 8);
        Core.sqrt(dev, dev);
        // A floor of a few grey levels keeps flat background from being blown up into noise
        Core.add(dev, new Scalar(4), dev);
        Core.divide(f, dev, f);
        f.convertTo(dst, CvType.CV_8U, -48, 128);
        return focus(grey, null);
    }

    public static NfiqMetrics computeNfiq(Mat processed) {
        double q = Core.mean(coherence(processed)).val[0];
        // A finger over half the image with clear ridges gives about 0.4 (1), no finger 0 (5)
        return new NfiqMetrics(Math.max(1, Math.min(5, 5 - (int) (q / 0.1))));
    }

    /** PNG bytes of the processed image (this stand-in has no WSQ encoder) */
    public static byte[] matToWsq(Mat processed) {
        MatOfByte png = new MatOfByte();
        Imgcodecs.imencode(".png", processed, png);
        return png.toArray();
    }

    /** The ridges band-passed and tapered to the ridge area; features: that area, 0 to 1 */
    public static void enhanceFingerprint(Mat processed, Mat enhanced, Mat features) {
        // The ridge area, shrunk to keep the finger's outline out and softened at its edge
        Mat area = new Mat();
        Imgproc.threshold(coherence(processed), area, 0.3, 1, Imgproc.THRESH_BINARY);
        Imgproc.erode(area, area, Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(41, 41)));
        Imgproc.GaussianBlur(area, features, new Size(0, 0), 6);
        Mat f = new Mat();
        processed.convertTo(f, CvType.CV_32F);
        Mat fine = new Mat();
        Mat coarse = new Mat();
        Imgproc.GaussianBlur(f, fine, new Size(0, 0), 1);
        Imgproc.GaussianBlur(f, coarse, new Size(0, 0), 4);
        Core.subtract(fine, coarse, f);
        Core.multiply(f, features, f);
        f.convertTo(enhanced, CvType.CV_8U, 2, 128);
    }

    public static FingerprintTemplate generateFingerprintTemplate(Mat processed) {
        Mat enhanced = new Mat();
        Mat features = new Mat();
        enhanceFingerprint(processed, enhanced, features);
        return generateFingerprintTemplate(enhanced, features);
    }

    public static FingerprintTemplate generateFingerprintTemplate(Mat enhanced, Mat features) {
        // The square hangs from the top of the ridge area, centred across it: the fingertip
        Mat area = new Mat();
        Imgproc.threshold(features, area, 0.5, 255, Imgproc.THRESH_BINARY);
        area.convertTo(area, CvType.CV_8U);
        Rect ridges = Imgproc.boundingRect(area);
        int x = ridges.x + (ridges.width - TEMPLATE_SIZE) / 2, y = ridges.y;
        Mat square = new Mat(TEMPLATE_SIZE, TEMPLATE_SIZE, CvType.CV_8U, new Scalar(128));
        Rect from = new Rect(Math.max(x, 0), Math.max(y, 0), 0, 0);
        from.width = Math.min(x + TEMPLATE_SIZE, enhanced.cols()) - from.x;
        from.height = Math.min(y + TEMPLATE_SIZE, enhanced.rows()) - from.y;
        enhanced.submat(from).copyTo(square.submat(new Rect(from.x - x, from.y - y, from.width, from.height)));
        byte[] template = new byte[TEMPLATE_SIZE * TEMPLATE_SIZE];
        square.get(0, 0, template);
        return new FingerprintTemplate(template);
    }

    /**
     * The best score of the probe against the enrolled templates: each enrolled one is moved over
     * the probe by up to an eighth of a template each way, and their normalised correlation at
     * the best shift is its score, 1 for the same image, about 0 for unrelated ridges.
     */
    public static float verify(FingerprintTemplate probe, FingerprintTemplateVector gallery) {
        Mat a = new Mat();
        int reach = TEMPLATE_SIZE / 8;
        Core.copyMakeBorder(ridges(probe), a, reach, reach, reach, reach, Core.BORDER_CONSTANT, new Scalar(0));
        double best = 0;
        for (FingerprintTemplate enrolled : gallery.templates) {
            if (enrolled != null) {
                Mat scores = new Mat();
                Imgproc.matchTemplate(a, ridges(enrolled), scores, Imgproc.TM_CCORR_NORMED);
                best = Math.max(best, Core.minMaxLoc(scores).maxVal);
            }
        }
        return (float) best;
    }

    /** Where the fingertip is in a BGR preview frame: the far end of the largest patch of skin */
    public static Finger findFinger(Mat bgr) {
        Mat ycrcb = new Mat();
        Imgproc.cvtColor(bgr, ycrcb, Imgproc.COLOR_BGR2YCrCb);
        Mat skin = new Mat();
        Core.inRange(ycrcb, new Scalar(40, 135, 80), new Scalar(255, 180, 130), skin);
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(7, 7));
        Imgproc.morphologyEx(skin, skin, Imgproc.MORPH_OPEN, kernel);
        Imgproc.morphologyEx(skin, skin, Imgproc.MORPH_CLOSE, kernel);
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Imgproc.findContours(skin, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
        int largest = -1;
        double area = bgr.total() / 50.0;
        for (int i = 0; i < contours.size(); i++) {
            double a = Imgproc.contourArea(contours.get(i));
            if (a > area) {
                area = a;
                largest = i;
            }
        }
        if (largest < 0) {
            return new Finger();
        }
        Mat mask = Mat.zeros(skin.size(), CvType.CV_8U);
        Imgproc.drawContours(mask, contours, largest, new Scalar(255), Imgproc.FILLED);
        // The finger reaches in from a frame edge it touches: the bottom, or a side where the
        // sensor is turned against the display. Of those, the one it reaches farthest from, as its
        // side along an edge reaches less far. The tip: the middle of the far few rows
        Rect box = Imgproc.boundingRect(contours.get(largest));
        Mat[] edges = {mask.row(mask.rows() - 1), mask.col(mask.cols() - 1), mask.row(0), mask.col(0)};
        int from = 0, farthest = 0;
        for (int e = 0; e < edges.length; e++) {
            int reach = e % 2 == 0 ? box.height : box.width;
            if (Core.countNonZero(edges[e]) > 0 && reach > farthest) {
                farthest = reach;
                from = e;
            }
        }
        Point[] outline = contours.get(largest).toArray();
        double[] far = {box.y, box.x, box.y + box.height - 1, box.x + box.width - 1};
        double sum = 0;
        int n = 0;
        for (Point p : outline) {
            if (Math.abs((from % 2 == 0 ? p.y : p.x) - far[from]) <= 2) {
                sum += from % 2 == 0 ? p.x : p.y;
                n++;
            }
        }
        return new Finger(mask, from % 2 == 0 ? new Point(sum / n, far[from]) : new Point(far[from], sum / n));
    }

    /** The focus measure over the finger, 0 when there is none */
    public static double focusMeasure(Mat bgr, Finger finger) {
        return finger.mask() == null ? 0 : focus(grey(bgr), finger.mask());
    }

    /**
     * The standard deviation of the Laplacian over the mean brightness, so that light doesn't
     * count: about 0.2 and more on ridges in focus, under 0.05 on a finger blurred by 3 pixels
     */
    private static double focus(Mat grey, Mat mask) {
        Mat lap = new Mat();
        Imgproc.Laplacian(grey, lap, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble dev = new MatOfDouble();
        Mat region = mask == null ? new Mat() : mask;
        Core.meanStdDev(lap, mean, dev, region);
        return dev.get(0, 0)[0] / Math.max(1, Core.mean(grey, region).val[0]);
    }

    /** Three channels are OpenCV's BGR (a preview frame), four an Android bitmap's RGBA (a photo) */
    private static Mat grey(Mat src) {
        Mat grey = new Mat();
        if (src.channels() == 1) {
            src.copyTo(grey);
        } else {
            Imgproc.cvtColor(src, grey, src.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_BGR2GRAY);
        }
        return grey;
    }

    /**
     * Ridge coherence, 0 to 1: how much the local gradients share one orientation, scaled down
     * where the image is flat (the background of a processed photo).
     */
    private static Mat coherence(Mat processed) {
        Mat gx = new Mat(), gy = new Mat(), xx = new Mat(), yy = new Mat(), xy = new Mat();
        Imgproc.Sobel(processed, gx, CvType.CV_32F, 1, 0);
        Imgproc.Sobel(processed, gy, CvType.CV_32F, 0, 1);
        Core.multiply(gx, gx, xx);
        Core.multiply(gy, gy, yy);
        Core.multiply(gx, gy, xy);
        Size smooth = new Size(0, 0);
        Imgproc.GaussianBlur(xx, xx, smooth, 6);
        Imgproc.GaussianBlur(yy, yy, smooth, 6);
        Imgproc.GaussianBlur(xy, xy, smooth, 6);
        Mat energy = new Mat(), diff = new Mat(), coherent = new Mat();
        Core.add(xx, yy, energy);
        Core.subtract(xx, yy, diff);
        Core.multiply(diff, diff, diff);
        Core.multiply(xy, xy, xy, 4);
        Core.add(diff, xy, coherent);
        Core.sqrt(coherent, coherent);
        Core.add(energy, new Scalar(2000), energy);
        Core.divide(coherent, energy, coherent);
        return coherent;
    }

    private static Mat ridges(FingerprintTemplate template) {
        Mat m = new Mat(TEMPLATE_SIZE, TEMPLATE_SIZE, CvType.CV_8U);
        m.put(0, 0, template.ridges);
        m.convertTo(m, CvType.CV_32F, 1, -128);
        return m;
    }
}
