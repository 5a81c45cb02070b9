package com.talretor.onyx.ui;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to generate a centered camera area.
 */
public class CenterAreaGenerator implements AreaGenerator {

    /** Fraction of the virtual area's width and height to use for the center region */
    private double mPercentage;

    public CenterAreaGenerator(double centerPercentage) {
        mPercentage = centerPercentage;
    }

    @Override
    public List<Camera.Area> generate() {
        List<Camera.Area> areas = new ArrayList<Camera.Area>();

        // The product is truncated before halving. For 0.5, (int)(2000 * 0.5) / 2 = 500, giving
        // (-500, -500, 500, 500). Values above 1 extend past VIRTUAL_AREA.
        Rect centerRect =
                new Rect(VIRTUAL_AREA.centerX() - (int) (VIRTUAL_AREA.width() * mPercentage) / 2,
                        VIRTUAL_AREA.centerY() - (int) (VIRTUAL_AREA.height() * mPercentage) / 2,
                        VIRTUAL_AREA.centerX() + (int) (VIRTUAL_AREA.width() * mPercentage) / 2,
                        VIRTUAL_AREA.centerY() + (int) (VIRTUAL_AREA.height() * mPercentage) / 2);

        // 500 is the area weight, inside the camera's 1 to 1000 range.
        areas.add(new Camera.Area(centerRect, 500));
        return areas;
    }

}
