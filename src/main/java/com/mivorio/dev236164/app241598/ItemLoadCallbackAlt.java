/*
 * Passes a successfully loaded stream result for one item on to Radio135433's track-info load. On
 * error, it can only record the failing source.
 */
package com.mivorio.dev236164.app241598;

final class ItemLoadCallbackAlt
    implements LoadCallback
{

    final Radio135433 activity;
    final AudioItem item;

    ItemLoadCallbackAlt(Radio135433 radio, AudioItem audioItem)
    {
        activity = radio;
        item = audioItem;
    }

    @Override
    public final void onLoaded(StreamInfo2 info)
    {
        Radio135433.startTrackInfoLoad(activity, item, info);
    }

    @Override
    public final void onError(String source, int code)
    {
        String message = "onError: " + code + " for: " + source;
        // Only codes -3 and -1 store the source in lastErrorUrl; any other code leaves the
        // activity unchanged.
        switch(code)
        {
        case -3:
        case -1:
            activity.lastErrorUrl = source;
            break;

        default:
            break;
        }
    }
}
