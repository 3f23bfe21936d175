package com.mivorio.dev236164.app241598;

public interface ProgressListener {
    void addBytesDone(long count);

    /**
     * Reports the bytes done so far out of total (-1 when unknown). Returns true when the transfer
     * is cancelled.
     */
    boolean reportProgress(long total);
}
