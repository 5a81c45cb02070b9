package com.talretor.onyx.ui.reticles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.talretor.onyx.ui.OnyxFragment;

/**
 * The outline of a fingertip coming up from below, centred in the top row of
 * OnyxFragment.LAYOUT_ROWS, where the preview shows in either layout. Its colour tells the focus
 * state; its bounds are the active region.
 */
public class FingerReticleView extends AbstractReticleView {

    /** Height of the outline at scale 1, as a part of the row it stands in */
    private static final float OUTLINE_HEIGHT = 0.9f;

    /** Width of the outline, as a part of its height */
    private static final float OUTLINE_WIDTH = 0.6f;

    /** Stroke width in density-independent pixels */
    private static final float STROKE_WIDTH = 3.0f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mOutline = new Path();

    /** Kept and updated in place, so a holder of it sees a new size or scale */
    private final RectF mActiveRegion = new RectF();

    public FingerReticleView(Context context) {
        super(context);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setReticleScale(float scale) {
        super.setReticleScale(scale);
        layoutOutline();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutOutline();
    }

    /** Sizes the outline and the active region to the view and the scale. */
    private void layoutOutline() {
        float row = getHeight() / OnyxFragment.LAYOUT_ROWS;
        float height = row * OUTLINE_HEIGHT * mReticleScale;
        float width = height * OUTLINE_WIDTH;
        mActiveRegion.set((getWidth() - width) / 2, (row - height) / 2, (getWidth() + width) / 2, (row + height) / 2);

        // The sides rise from the bottom to a half-circle tip
        mOutline.rewind();
        mOutline.moveTo(mActiveRegion.left, mActiveRegion.bottom);
        mOutline.arcTo(new RectF(mActiveRegion.left, mActiveRegion.top, mActiveRegion.right, mActiveRegion.top + width), 180, 180);
        mOutline.lineTo(mActiveRegion.right, mActiveRegion.bottom);
    }

    @Override
    public RectF getActiveRegion() {
        return mActiveRegion;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (mAutoFocusState) {
            case FOCUSING:
                mPaint.setColor(Color.YELLOW);
                break;
            case FOCUSED:
                mPaint.setColor(Color.GREEN);
                break;
            case AUTOFOCUS_FAILED:
                mPaint.setColor(Color.RED);
                break;
            default:
                mPaint.setColor(Color.WHITE);
        }
        canvas.drawPath(mOutline, mPaint);
    }
}
