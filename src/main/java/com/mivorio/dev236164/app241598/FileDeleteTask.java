package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread. The result is true when none of them is left, and
 * it goes to the callback on the main thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteTaskCallback callback;

    FileDeleteTask(FileDeleteTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean allGone = true;
        for (String path : paths) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                allGone = false;
            }
        }
        return Boolean.valueOf(allGone);
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (this.callback != null) {
            this.callback.onDeleteFinished(deleted.booleanValue());
        }
    }
}
