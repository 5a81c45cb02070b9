package com.talretor.onyx.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import org.opencv.core.Point;

/**
 * Describes the coordinates and focus measure for a finger tip within a given
 * frame.
 */
public class Fingertip implements Parcelable {

    /** Coordinate of the tip of the finger */
    private Point location = new Point(-1, -1);

    /** Focus measure */
    private double focusMeasure = -1;

    /**
     * Defaults to location (-1, -1) and focus measure -1.
     */
    public Fingertip() {}

    private Fingertip(Parcel parcel) {
        // Reads x, y, then focus. This must match the write order in writeToParcel.
        location.x = parcel.readDouble();
        location.y = parcel.readDouble();
        focusMeasure = parcel.readDouble();
    }

    public Fingertip(Point location, double focusMeasure) {
        // Stores the given Point itself, not a copy.
        this.location = location;
        this.focusMeasure = focusMeasure;
    }

    /** Returns the finger location */
    public Point getLocation() {
        // Returns the internal Point, so changing it changes this Fingertip.
        return location;
    }

    /** Returns the focus measure */
    public double getFocusMeasure() {
        return focusMeasure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(location.x);
        out.writeDouble(location.y);
        // The order x, y, focus is the format that the private Parcel constructor reads back.
        out.writeDouble(focusMeasure);
    }

    /**
     * Used to regenerate the object. All Parcelables must have a CREATOR that
     * implements these two methods
     */
    public static final Parcelable.Creator<Fingertip> CREATOR =
            new Parcelable.Creator<Fingertip>() {
                public Fingertip createFromParcel(Parcel in) {
                    return new Fingertip(in);
                }

                public Fingertip[] newArray(int size) {
                    return new Fingertip[size];
                }
            };

    @Override
    public String toString() {
        // Prints each value with two decimals, e.g. "Fingertip: (12.00,  34.50, 0.80)".
        return String.format("Fingertip: (%.2f,  %.2f, %.2f)", location.x, location.y,
                focusMeasure);
    }
}
