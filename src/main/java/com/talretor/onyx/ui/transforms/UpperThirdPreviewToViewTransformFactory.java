package com.talretor.onyx.ui.transforms;

import android.graphics.Matrix;

import com.talretor.onyx.ui.OnyxFragment;

/**
 * Maps camera preview frame coordinates to the view coordinates where the UPPER_THIRD layout
 * shows them. The view is the whole fragment; the preview fills its top row of
 * OnyxFragment.LAYOUT_ROWS, turned by the display orientation and fitted in centred.
 */
public class UpperThirdPreviewToViewTransformFactory implements TransformFactory {

    /** Clockwise rotation of the preview on the display, in degrees */
    private final int mDisplayOrientation;

    public UpperThirdPreviewToViewTransformFactory(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    @Override
    public Matrix makeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
        return CenterCropPreviewToViewTransformFactory.previewToView(mDisplayOrientation, viewWidth,
                (int) (viewHeight / OnyxFragment.LAYOUT_ROWS), previewWidth, previewHeight,
                new FitCenterTransformFactory());
    }
}
