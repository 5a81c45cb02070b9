package com.talretor.ui;

import android.graphics.Matrix;

/**
 * Class which makes a transform which can be used to convert Camera coordinates
 * to coordinates for the Android View class. This is effectively the inverse of
 * ViewToCameraTransformFactory.
 */
public class CameraToViewTransformFactory implements TransformFactory {

  /**
   * Make a Matrix which can be used to convert Camera coordinates to View
   * coordinates.
   * 
   * @return Matrix which can be used to convert camera coordinates to view
   *         coordinates.
   */
  @Override
  public Matrix makeTransform(int previewWidth, int previewHeight, int displayWidth, int displayHeight) {
    // Inverting the view-to-camera matrix keeps the two directions consistent by construction.
    Matrix tempMatrix = new ViewToCameraTransformFactory().makeTransform(previewWidth, previewHeight,
        displayWidth, displayHeight);
    Matrix returnMatrix = new Matrix();
    // If the matrix is singular, invert returns false and leaves returnMatrix as the identity.
    tempMatrix.invert(returnMatrix);
    return returnMatrix;
  }

  /**
   * Make a Matrix which can be used to convert camera coordinates to view
   * coordinates.
   * 
   * @return Matrix which can be used to convert camera coordinates to view
   *         coordinates.
   */
  @Override
  public Matrix makeTransform(Size previewSize, Size displaySize) {
    return makeTransform(previewSize.getWidth(), previewSize.getHeight(), displaySize.getWidth(), displaySize.getHeight());
  }
}
