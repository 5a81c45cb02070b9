/*
 * Produces one camera area centered in the virtual plane, covering a fixed fraction of its width
 * and height, with the maximum weight of 1000.
 */
package com.talretor.ui;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class CenterAreaGenerator implements AreaGenerator {
  /**
   * The fraction of each side of the 2000-wide plane to cover; values above 1 give edges beyond
   * ±1000.
   */
  private double mPercentage;
  
  public CenterAreaGenerator(double percentage) {
    mPercentage = percentage;
  }
  
  @Override
  public List<Camera.Area> generate() {
    List<Camera.Area> returnList = new ArrayList<Camera.Area>();
    // Half-extent is mPercentage/2 times 2000, truncated: 0.5 gives 500, so the area is (-500,
    // -500, 500, 500), and 0.25 gives (-250, -250, 250, 250).
    Rect rect = new Rect(VIRTUAL_AREA.centerX() - (int) (mPercentage / 2 * VIRTUAL_AREA.width()),
        VIRTUAL_AREA.centerY() - (int) (mPercentage / 2 * VIRTUAL_AREA.height()), 
        VIRTUAL_AREA.centerX() + (int) (mPercentage / 2 * VIRTUAL_AREA.width()), 
        VIRTUAL_AREA.centerY() + (int) (mPercentage / 2 * VIRTUAL_AREA.height()));
    returnList.add(new Camera.Area(rect, 1000));
    return returnList;
  }

}
