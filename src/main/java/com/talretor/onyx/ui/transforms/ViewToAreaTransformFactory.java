package com.talretor.onyx.ui.transforms;

import android.graphics.Matrix;

/**
 * Maps view coordinates to camera area coordinates (Camera.Area), which span the sensor
 * unturned, centred on 0: -1000 to 1000 for an area space of 2000 x 2000.
 */
public class ViewToAreaTransformFactory implements TransformFactory {

    /** Clockwise rotation of the preview on the display, in degrees */
    private final int mDisplayOrientation;

    public ViewToAreaTransformFactory(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    @Override
    public Matrix makeTransform(int viewWidth, int viewHeight, int areaWidth, int areaHeight) {
        // The area space is turned as the display turns the preview, scaled to the view and
        // centred on it; the inverse of that goes from the view to the areas.
        Matrix areaToView = new Matrix();
        areaToView.setRotate(mDisplayOrientation);
        areaToView.postScale((float) viewWidth / areaWidth, (float) viewHeight / areaHeight);
        areaToView.postTranslate(viewWidth / 2f, viewHeight / 2f);

        Matrix viewToArea = new Matrix();
        areaToView.invert(viewToArea);
        return viewToArea;
    }
}
