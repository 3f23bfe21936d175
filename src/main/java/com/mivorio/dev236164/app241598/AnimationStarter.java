/*
 * Starts a stored animation on a view when run, holding the view weakly so a queued run does not
 * keep it alive.
 */
package com.mivorio.dev236164.app241598;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(final View view, final Animation anim) {
        viewRef = new WeakReference(view);
        animation = anim;
    }

    public final void run() {
        final View ourView = (View) viewRef.get();
        final Animation ourAnimation = this.animation;
        // Does nothing if the view was collected, no animation was given, or the view is GONE.
        if (ourView != null && ourAnimation != null
                && ourView.getVisibility() != View.GONE) {
            ourView.startAnimation(ourAnimation);
        }
    }
}
