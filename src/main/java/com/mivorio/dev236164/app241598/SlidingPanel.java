/*
 * LinearLayout that reads an optional animation duration from its XML attributes (default 300) and
 * loads the fade animation once, when it is constructed. The animation listener is a
 * SlidingAnimationListener bound to this panel.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int animationDuration = 300;
	private boolean isOpen = false;
	private Animation animation = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // animationDuration is optional: default is 300
        animationDuration = attributes.getInt(R.styleable.SlidingPanel_animationDuration, 300);
        // A TypedArray must be recycled after reading; the duration has already been copied out.
        attributes.recycle();
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

	Animation.AnimationListener animationListener = new SlidingAnimationListener(this);
	
}
