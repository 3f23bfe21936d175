/*
 * TextView that always reports itself focused and passes on only focus gains, so behaviour
 * TextView ties to focus, such as marquee scrolling, keeps going when focus moves elsewhere.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs, int textViewStyle) {
		super(context, attrs, textViewStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
	
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(focused);
    }	

}
