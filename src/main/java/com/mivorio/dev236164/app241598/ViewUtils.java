/*
 * Swaps a view for a freshly inflated layout at the same position in its parent and returns the
 * new view. It returns null when the view is null or has no parent.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

    public static View replaceWithLayout(View view, int nextLayout) {
        LayoutInflater inflater = null;
        if (null != view) {
            inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ViewGroup parent = null;
        if (null != inflater && null != view) {
            parent = (ViewGroup) view.getParent();
        }

        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            // attachToRoot is false so the new view can be added at the old index rather than
            // appended.
            view = inflater.inflate(nextLayout, parent, false);
            parent.addView(view, index);
            return view;
        }
        return null;
    }
}
