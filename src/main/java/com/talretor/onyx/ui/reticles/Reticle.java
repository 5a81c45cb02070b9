package com.talretor.onyx.ui.reticles;

import android.graphics.RectF;

/** A guide over the camera preview that shows where to hold the finger and how focusing goes. */
public interface Reticle {

    /** The focus states a reticle shows */
    public static enum AutoFocusState { IDLE, FOCUSING, FOCUSED, AUTOFOCUS_FAILED }

    /** The hand whose finger is captured */
    public static enum Orientation { LEFT, RIGHT }

    /**
     * The region, in the reticle view's coordinates, in which the fingertip must be held for a
     * capture.
     */
    public RectF getActiveRegion();

    /** Shows the given focus state. */
    public void onAutoFocusStateChanged(AutoFocusState state);
}
