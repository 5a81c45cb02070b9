package com.talretor.onyx.ui.reticles;

import android.content.Context;
import android.view.View;

/**
 * Base of the views that show a reticle over the camera preview. It keeps the reticle's scale and
 * the focus state to show; a subclass draws them and gives the active region.
 */
public abstract class AbstractReticleView extends View implements Reticle {

    /** The reticle's size as a multiple of its normal size */
    protected float mReticleScale = 1.0f;

    /** The focus state shown */
    protected AutoFocusState mAutoFocusState = AutoFocusState.IDLE;

    public AbstractReticleView(Context context) {
        super(context);
    }

    /**
     * Scales the reticle by the provided value, 1 being its normal size.
     *
     * @param scale Scale factor for the reticle
     */
    public void setReticleScale(float scale) {
        mReticleScale = scale;
        invalidate();
    }

    /** Focus results may arrive off the UI thread, so the redraw is posted. */
    @Override
    public void onAutoFocusStateChanged(AutoFocusState state) {
        mAutoFocusState = state;
        postInvalidate();
    }
}
