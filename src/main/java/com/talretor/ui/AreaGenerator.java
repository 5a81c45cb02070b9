package com.talretor.ui;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.List;

/**
 * Interface which defines things which can generate focus or metering areas. 
 */
public interface AreaGenerator {

  /**
   * The virtual coordinate plane used by Camera.Areas, spanning
   * (-1000, -1000) to (1000, 1000) with 0 at the center.
   */
  public static final Rect VIRTUAL_AREA = new Rect(-1000, -1000, 1000, 1000);

  /**
   * Produces a List of Camera.Areas, which is intended to be set as the focus or metering areas
   * of the camera.
   * 
   * @return a List of Camera.Areas which are generated.
   */
  public List<Camera.Area> generate();
}
