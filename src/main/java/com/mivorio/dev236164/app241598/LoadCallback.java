package com.mivorio.dev236164.app241598;

/**
 * Receives the result of a StreamInfoTask, on the UI thread. After onError the task still
 * delivers StreamInfo2.empty() through onStreamReady.
 */
interface LoadCallback {
    void onStreamReady(StreamInfo2 info);

    /**
     * @param url the stream URL the task was given
     * @param code StreamInfoTask.ERROR_CONNECTION (-1), ERROR_TIMEOUT (-2) or ERROR_BAD_PAGE (-3)
     */
    void onError(String url, int code);
}
