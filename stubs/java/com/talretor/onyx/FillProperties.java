package com.talretor.onyx;

/**
 * Stand-in for the native library's fill properties of a region (README, "Stand-ins"): how far
 * the finger reaches up into the region and how much of the region it covers.
 */
public class FillProperties {

    private double heightRatio = 0;
    private double overlapRatio = 0;

    public FillProperties() {}

    FillProperties(double heightRatio, double overlapRatio) {
        this.heightRatio = heightRatio;
        this.overlapRatio = overlapRatio;
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    public double getOverlapRatio() {
        return overlapRatio;
    }
}
