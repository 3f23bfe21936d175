package com.mivorio.dev236164.app241598;

/**
 * A running track-info fetch (StreamInfoTask, StreamFetchTask or MetadataTask) that the screen
 * keeps so it can cancel it. AsyncTask's own cancel satisfies it.
 */
interface PendingTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
