/*
 * Shows Radio135433's playback position once per run and posts itself again one second later while
 * the service plays. With a progress bar, both the bar and the time text are set. Without one,
 * only the time text is set and timeView carries the next post. Nothing happens while no service
 * is bound.
 */
package com.mivorio.dev236164.app241598;

final class ProgressRunnableAlt
    implements Runnable
{

    final Radio135433 activity;

    ProgressRunnableAlt(Radio135433 radio)
    {
        activity = radio;
    }

    @Override
    public final void run()
    {
        if(activity.audioService == null)
            return;
        if(activity.progressBar != null)
        {
            int position = activity.audioService.getCurrentPosition();
            // For -1 the text reads 0:00 and the bar is given -1 as passed; otherwise the position
            // is formatted by formatTime.
            if(position != -1)
            {
                activity.progressBar.setProgress(position);
                Radio135433.setTimeText(activity, Radio135433.formatTime(position));
            } else
            {
                activity.progressBar.setProgress(position);
                Radio135433.setTimeText(activity, "0:00");
            }
            // Once playback stops, no further run is posted, so updates end until something posts
            // the updater again.
            if(activity.audioService.isPlaying())
                activity.progressBar.postDelayed(activity.progressUpdater, 1000L);
        } else
        {
            Radio135433 radio135433 = activity;
            Radio135433.getLogTag();
            int position = activity.audioService.getCurrentPosition();
            if(position != -1)
                Radio135433.setTimeText(activity, Radio135433.formatTime(position));
            else
                Radio135433.setTimeText(activity, "0:00");
            if(activity.audioService.isPlaying())
                activity.timeView.postDelayed(activity.progressUpdater, 1000L);
        }
    }
}
