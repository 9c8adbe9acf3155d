/*
 * Sets the given view to GONE when the animation it listens to ends; start and repeat events do
 * nothing.
 */
package com.mivorio.dev86290.app230693;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a banner's view once its slide-out animation ends.
 */
final class ViewAnimationListener implements Animation.AnimationListener {
    private final View view;

    ViewAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the view also gives up its layout space.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
