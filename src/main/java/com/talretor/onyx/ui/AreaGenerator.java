package com.talretor.onyx.ui;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.List;

/**
 * Used to generate camera areas to focus on. Since the camera areas are in some
 * virtual coordinate space like [(-1000, -1000), (1000, 1000)], we also pass in
 * the virtual area.
 */
public interface AreaGenerator {

    /** Defines the virtual area that we are allowed to focus on */
    public static final Rect VIRTUAL_AREA = new Rect(-1000, -1000, 1000, 1000);

    /** Generates the list of areas to use */
    public List<Camera.Area> generate();
}
