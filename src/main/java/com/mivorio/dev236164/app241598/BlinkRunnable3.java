/*
 * Each run shows the activity's time view if blinkShow is set and hides it otherwise, then flips
 * the flag for the next run.
 */
package com.mivorio.dev236164.app241598;

final class BlinkRunnable3
    implements Runnable
{

    final Radio135432 activity;

    BlinkRunnable3(Radio135432 radio)
    {
        activity = radio;
    }

    @Override
    public final void run()
    {
        if(activity.timeView != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout space.
            if(activity.blinkShow)
                activity.timeView.setVisibility(0);
            else
                activity.timeView.setVisibility(4);
            // With a null time view the flag is not flipped, so the phase resumes where it
            // stopped.
            activity.blinkShow = !activity.blinkShow;
        }
    }
}
