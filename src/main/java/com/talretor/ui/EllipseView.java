/*
 * Draws a red stroked ellipse with a small centre dot in the middle of its canvas, as a guide over
 * the camera preview. The ellipse size is fixed at construction from dp constants scaled by screen
 * density, while its position is worked out again on every draw from the canvas size.
 * getEllipseRect exposes the rectangle from the last draw, and setColor changes the stroke and
 * asks for a redraw.
 */
package com.talretor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

public class EllipseView extends View {
	// Ellipse size in density-independent pixels
	private static final float ELLIPSE_MAJOR_BASELINE = 200.0f;
	
	/**
	 * At density 2.0 the ellipse is 400 by 250 pixels.
	 */
	private static final float ELLIPSE_MINOR_BASELINE = 125.0f;
	
	private Paint   mPaint;
	private Point	mCanvasCenter;
	private Point	mEllipseSize;
	private Point	mEllipseHalfSize;
	private RectF	mEllipseRect;

	public EllipseView(Context context)
	{
		super(context);
		
	    mPaint = new Paint();
	    mCanvasCenter = new Point();
	    mEllipseSize = new Point();
	    mEllipseHalfSize = new Point();
	    mEllipseRect = new RectF();
		
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);
		mPaint.setColor(Color.RED);
		
		// Make the width and height of the ellipse dependant on the
		// density of the screen
		float ellipse_width = ELLIPSE_MAJOR_BASELINE*getResources().getDisplayMetrics().density;
		float ellipse_height = ELLIPSE_MINOR_BASELINE*getResources().getDisplayMetrics().density;
		
		mEllipseSize.x = (int)(ellipse_width + 0.5f);
		mEllipseSize.y = (int)(ellipse_height + 0.5f);
		
		// Half sizes are rounded separately from the full sizes, so twice a half can differ by one
		// from the full size. At density 1.3 the height is 162.5, so the full height rounds to 163
		// but the half rounds to 81, and the drawn height is 162.
		mEllipseHalfSize.x = (int)((ellipse_width / 2.0f) + 0.5f);
		mEllipseHalfSize.y = (int)((ellipse_height / 2.0f) + 0.5f);
	}
	
    @Override
    public void onDraw(Canvas canvas)
    {
        // Reuses the same Point and RectF objects on each draw instead of allocating new ones.
        mCanvasCenter.set(canvas.getWidth()/2, canvas.getHeight()/2);
        
        mEllipseRect.set(
        		mCanvasCenter.x - mEllipseHalfSize.x,	// left
        		mCanvasCenter.y - mEllipseHalfSize.y,	// top
        		mCanvasCenter.x + mEllipseHalfSize.x,	// right
        		mCanvasCenter.y + mEllipseHalfSize.y);	// bottom
        
        // Upper left	 = [centerX - (width/2), centerY - (height/2)]
        // Lower right = [centerX + (width/2), centerY + (height/2)]
        canvas.drawOval(mEllipseRect, mPaint);
        
        canvas.drawCircle(mCanvasCenter.x, mCanvasCenter.y, 5.0f, mPaint);
    }
    
    /**
     * Returns the live object, which onDraw overwrites; before the first draw it is all zeros.
     */
    public RectF getEllipseRect()
    {
    	return mEllipseRect;
    }
    
    public void setColor(int color)
    {
		mPaint.setColor(color);
		// Without invalidate the new color would appear only on the next redraw.
		invalidate();
    }
}
