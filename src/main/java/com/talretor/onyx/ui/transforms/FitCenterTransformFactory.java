package com.talretor.onyx.ui.transforms;

import android.graphics.Matrix;

/**
 * Makes the TextureView transform that shows the whole preview, undistorted and centred in the
 * view. A TextureView stretches its content over the view, so the transform scales each axis
 * back to the preview's shape.
 */
public class FitCenterTransformFactory implements TransformFactory {

    @Override
    public Matrix makeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
        return scaleAboutCentre(viewWidth, viewHeight, previewWidth, previewHeight,
                Math.min((float) viewWidth / previewWidth, (float) viewHeight / previewHeight));
    }

    /** Scales the stretched content to the preview's size times scale, about the view's centre. */
    static Matrix scaleAboutCentre(int viewWidth, int viewHeight, int previewWidth, int previewHeight, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(previewWidth * scale / viewWidth, previewHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }
}
