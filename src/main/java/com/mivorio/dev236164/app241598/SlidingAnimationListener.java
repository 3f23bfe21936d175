/*
 * Animation listener that acts only when an animation ends, by setting the panel it was built with
 * to GONE; the start and repeat callbacks do nothing.
 */
package com.mivorio.dev236164.app241598;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel once its closing animation has ended.
 */
final class SlidingAnimationListener
    implements Animation.AnimationListener
{

    final SlidingPanel panel;

    SlidingAnimationListener(SlidingPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // GONE, unlike INVISIBLE, also frees the panel's space in the layout.
        panel.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }
}
