/*
 * Drives a fade-in, hold, fade-out cycle on a preview ImageView that this object creates itself
 * and hands out through getters. createFadeAnimation must run before either animation is started,
 * since both fields stay null until then. Once started, fadeIn shows the view, and when it ends a
 * one-second CountDownTimer starts fadeOut on the same view, which hides it at the end. A full
 * cycle is therefore 500 ms fade in, 1000 ms hold and 500 ms fade out, about two seconds in all.
 */
package com.talretor.onyx.enroll.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class FadeAnimationUtil {
    /**
     * The view is created here, not found in a layout, so the caller must add it to a view
     * hierarchy for it to be seen.
     */
    private ImageView previewFingerprintView;
    private Animation fadeIn;
    private Animation fadeOut;

    public ImageView getPreviewFingerprintView(){return this.previewFingerprintView;}
    public Animation getFadeIn(){return this.fadeIn;}
    public Animation getFadeOut(){return this.fadeOut;}

    public FadeAnimationUtil(Context context) {
        previewFingerprintView = new ImageView(context);
    }

    /**
     * Order does not matter here: the fade-in listener reads the fadeOut field only when the
     * fade-in ends, by which time both exist.
     */
    public void createFadeAnimation(){
        createFadeInAnimation();
        createFadeOutAnimation();
    }


    private void createFadeInAnimation(){
        // Alpha goes from fully transparent to fully opaque over 500 ms.
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible when the fade starts, so it can appear even if the
                // fade-out left it INVISIBLE.
                previewFingerprintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keep the preview visible for a second before fading it out
                new CountDownTimer(1000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        // The hold timer starts fadeOut on the same view, which chains the two
                        // animations without any caller action.
                        previewFingerprintView.startAnimation(fadeOut);
                    }
                }.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void createFadeOutAnimation(){
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Alpha animations do not change visibility, so the view is set INVISIBLE here to
                // stay hidden after the fade-out.
                previewFingerprintView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
