package com.talretor.onyx.ui.transforms;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Maps camera preview frame coordinates to the view coordinates where the FULL layout shows
 * them: the frame turned by the display orientation and centre-cropped over the view.
 */
public class CenterCropPreviewToViewTransformFactory implements TransformFactory {

    /** Clockwise rotation of the preview on the display, in degrees */
    private final int mDisplayOrientation;

    public CenterCropPreviewToViewTransformFactory(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    @Override
    public Matrix makeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
        return previewToView(mDisplayOrientation, viewWidth, viewHeight, previewWidth, previewHeight,
                new CenterCropTransformFactory());
    }

    /**
     * Follows a frame to the screen: the camera turns it by the display orientation, the
     * TextureView stretches it over the view, and the view's transform places it. OnyxPreview
     * makes that transform for a landscape preview in a landscape view and a portrait one
     * otherwise, and so does this.
     */
    static Matrix previewToView(int displayOrientation, int viewWidth, int viewHeight,
                                int previewWidth, int previewHeight, TransformFactory textureTransform) {
        Matrix matrix = new Matrix();
        matrix.setRotate(displayOrientation);
        RectF turned = new RectF(0, 0, previewWidth, previewHeight);
        matrix.mapRect(turned);

        Matrix stretch = new Matrix();
        stretch.setRectToRect(turned, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.FILL);
        matrix.postConcat(stretch);

        if (viewWidth > viewHeight)
            matrix.postConcat(textureTransform.makeTransform(viewWidth, viewHeight, previewWidth, previewHeight));
        else
            matrix.postConcat(textureTransform.makeTransform(viewWidth, viewHeight, previewHeight, previewWidth));

        return matrix;
    }
}
