package com.mivorio.dev236164.app241598;

import android.os.Handler;

/**
 * Runs a tick on the main thread every half second until stopped; the screen uses it to blink
 * the time label while playback is paused.
 */
public final class ProgressTimer {
    static final int INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler();
    private final Runnable tick;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public ProgressTimer(Runnable tick) {
        this.tick = tick;
    }

    public void start() {
        // A second start must not double the rate.
        handler.removeCallbacks(repeat);
        handler.postDelayed(repeat, INTERVAL_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(repeat);
    }
}
