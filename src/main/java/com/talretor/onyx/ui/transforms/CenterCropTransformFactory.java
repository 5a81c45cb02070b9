package com.talretor.onyx.ui.transforms;

import android.graphics.Matrix;

/**
 * Makes the TextureView transform that fills the view with the undistorted preview, centred, the
 * preview's overflow cut off.
 */
public class CenterCropTransformFactory implements TransformFactory {

    @Override
    public Matrix makeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
        return FitCenterTransformFactory.scaleAboutCentre(viewWidth, viewHeight, previewWidth, previewHeight,
                Math.max((float) viewWidth / previewWidth, (float) viewHeight / previewHeight));
    }
}
