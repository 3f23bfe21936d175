/*
 * Scrolls the given view to x 0 and to the vertical offset held in the activity's infoScrollY,
 * read at the time of the run.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollRunnable
    implements Runnable
{

    final Radio135432 activity;
    final ScrollView scrollView;

    ScrollRunnable(Radio135432 radio, ScrollView view)
    {
        activity = radio;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.infoScrollY);
    }
}
