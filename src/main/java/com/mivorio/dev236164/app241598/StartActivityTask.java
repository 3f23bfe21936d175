/*
 * Holds a context and an intent so that starting the activity waits until run is called, on
 * whatever thread runs the task.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a designated activity.
 */
public final class StartActivityTask implements Runnable {

    private final Context context;
    private final Intent intent;

    public StartActivityTask(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        context.startActivity(intent);
    }
}
