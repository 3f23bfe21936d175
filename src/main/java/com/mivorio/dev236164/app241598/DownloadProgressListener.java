/*
 * Tracks the bytes transferred for one named file and forwards progress to its FileDownloader
 * until cancelled; the boolean that reportProgress returns tells the caller whether to stop.
 */
package com.mivorio.dev236164.app241598;

final class DownloadProgressListener implements ProgressListener {
    final FileDownloader downloader;
    private long bytesDone;
    private String fileName;
    boolean cancelled;

    DownloadProgressListener(FileDownloader downloader, String fileName) {
        this.downloader = downloader;
        this.fileName = fileName;
    }

    @Override // com.mivorio.dev236164.app241598.ProgressListener
    public final void addBytesDone(long count) {
        // This is a running total across calls and is not reset between reports.
        this.bytesDone += count;
    }

    @Override // com.mivorio.dev236164.app241598.ProgressListener
    public final boolean reportProgress(long total) {
        if (!this.cancelled) {
            downloader.onProgress(this.fileName, total, this.bytesDone);
        }
        return this.cancelled;
    }
}
