package com.talretor.onyx;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for the native library's finger found in a preview frame (README, "Stand-ins"): its
 * skin mask and the tip, (-1, -1) when there is no finger.
 */
public class Finger {

    private final Mat mask;
    private final Point tip;

    public Finger() {
        this(null, new Point(-1, -1));
    }

    Finger(Mat mask, Point tip) {
        this.mask = mask;
        this.tip = tip;
    }

    public Point tip() {
        return tip;
    }

    Mat mask() {
        return mask;
    }

    public FillProperties getFillProperties(Rect region) {
        if (mask == null) {
            return new FillProperties();
        }
        Rect r = clip(region, mask);
        if (r.width <= 0 || r.height <= 0) {
            return new FillProperties();
        }
        Mat inside = mask.submat(r);
        // The finger enters from below: its height in the region runs from its topmost row down
        Rect covered = Imgproc.boundingRect(inside);
        double height = covered.area() > 0 ? r.height - covered.y : 0;
        return new FillProperties(height / r.height, Core.countNonZero(inside) / r.area());
    }

    private static Rect clip(Rect r, Mat m) {
        int x = Math.max(r.x, 0), y = Math.max(r.y, 0);
        return new Rect(x, y, Math.min(r.x + r.width, m.cols()) - x, Math.min(r.y + r.height, m.rows()) - y);
    }
}
