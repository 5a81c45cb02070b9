package com.talretor.onyx.ui.transforms;

import android.graphics.Matrix;

/** Makes a Matrix that maps one of the capture's coordinate spaces onto another. */
public interface TransformFactory {

    /**
     * @param viewWidth     Width of the view in pixels
     * @param viewHeight    Height of the view in pixels
     * @param previewWidth  Width of the camera preview, or of the camera area space
     * @param previewHeight Height of the camera preview, or of the camera area space
     * @return The transform
     */
    public Matrix makeTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight);
}
