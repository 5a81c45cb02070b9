/*
 * Maps the stored reticle rectangle from a previewWidth by previewHeight space into the camera's
 * 2000 x 2000 area space, using a transform built from the display orientation. The result is one
 * focus or metering area, and generate builds the transform again on each call.
 */
package com.talretor.onyx.ui;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.talretor.onyx.ui.transforms.ViewToAreaTransformFactory;

import java.util.ArrayList;
import java.util.List;

public class ReticleAreaGenerator implements AreaGenerator {
    private int displayOrientation;
    private int previewWidth;
    private int previewHeight;
    private RectF reticleRect;

    public ReticleAreaGenerator(int displayOrientation, int previewWidth,
                                int previewHeight, RectF reticleRect) {
        this.displayOrientation = displayOrientation;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.reticleRect = reticleRect;
    }

    @Override
    public List<Camera.Area> generate() {
        // Camera areas span a 2000 x 2000 coordinate space
        Matrix transform = new ViewToAreaTransformFactory(displayOrientation).makeTransform(
                previewWidth,
                previewHeight,
                2000,
                2000);

        // mapRect changes its rectangle in place, so the copy keeps the shared reticleRect from
        // shifting on later calls.
        RectF mappedReticleRect = new RectF(reticleRect);
        transform.mapRect(mappedReticleRect);

        Rect areaRect = new Rect();
        Util.rectFToRect(mappedReticleRect, areaRect);
        List<Camera.Area> areas = new ArrayList<>();
        // With only one area, the weight of 1000 (the top of Camera.Area's 1 to 1000 range) sets
        // no relative priority.
        Camera.Area area = new Camera.Area(areaRect, 1000);
        areas.add(area);

        return areas;
    }
}
