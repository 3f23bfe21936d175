/*
 * Keeps a Phase next to one MediaPlayer that it creates and listens to for prepared, completion
 * and error events. The setup calls move the phase from IDLE to INITIALIZED to PREPARING. The
 * three callbacks set PREPARED, COMPLETED or ERROR before they forward to AudioService. start,
 * pause, seekTo and getCurrentPosition check supports first, and in other phases they do nothing
 * or return -1. Callers reset, set a source, call prepareAsync and wait for onPrepared before
 * start has any effect.
 */
package com.mivorio.dev236164.app241598;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Wraps the MediaPlayer of the audio service and follows its state, so that start, pause, seek
 * and position calls are made only in the states MediaPlayer allows them in. The player events go
 * to the service after the state is updated.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /** The MediaPlayer states told apart here. */
    private enum Phase {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, ERROR, RELEASED
    }

    private final AudioService service;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Only this class's own calls and callbacks change this; it is never read back from
     * MediaPlayer.
     */
    private Phase phase = Phase.IDLE;

    AudioPlayer(AudioService service) {
        this.service = service;
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
    }

    /** Whether MediaPlayer accepts the command in its current state. */
    boolean supports(PlayerCommand command) {
        switch (command) {
            case PAUSE:
                // PREPARED is left out, so a pause right after onPrepared, before start, does
                // nothing.
                return this.phase == Phase.STARTED || this.phase == Phase.PAUSED || this.phase == Phase.COMPLETED;
            case START:
            case SEEK_TO:
            case GET_POSITION:
                return this.phase == Phase.PREPARED || this.phase == Phase.STARTED || this.phase == Phase.PAUSED
                        || this.phase == Phase.COMPLETED;
            default:
                return false;
        }
    }

    boolean isPlaying() {
        return this.phase == Phase.STARTED;
    }

    void reset() {
        this.mediaPlayer.reset();
        this.phase = Phase.IDLE;
    }

    void setDataSource(String path) throws IOException {
        this.mediaPlayer.setDataSource(path);
        this.phase = Phase.INITIALIZED;
    }

    void setDataSource(AssetFileDescriptor fd) throws IOException {
        this.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        this.phase = Phase.INITIALIZED;
    }

    void setAudioStreamType(int streamType) {
        this.mediaPlayer.setAudioStreamType(streamType);
    }

    void prepareAsync() {
        this.mediaPlayer.prepareAsync();
        // The phase stays PREPARING until onPrepared arrives, so start called in between is
        // ignored.
        this.phase = Phase.PREPARING;
    }

    void start() {
        if (supports(PlayerCommand.START)) {
            this.mediaPlayer.start();
            this.phase = Phase.STARTED;
        }
    }

    void pause() {
        if (supports(PlayerCommand.PAUSE)) {
            this.mediaPlayer.pause();
            this.phase = Phase.PAUSED;
        }
    }

    void seekTo(int millis) {
        if (supports(PlayerCommand.SEEK_TO)) {
            this.mediaPlayer.seekTo(millis);
        }
    }

    /** Position in ms, or -1 when nothing is prepared. */
    int getCurrentPosition() {
        // Phases IDLE, INITIALIZED, PREPARING, ERROR and RELEASED all give -1.
        return supports(PlayerCommand.GET_POSITION) ? this.mediaPlayer.getCurrentPosition() : -1;
    }

    void release() {
        this.mediaPlayer.release();
        this.phase = Phase.RELEASED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The phase is set before forwarding, so the service's start call sees PREPARED and is
        // accepted.
        this.phase = Phase.PREPARED;
        this.service.onPrepared(mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.phase = Phase.COMPLETED;
        this.service.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.phase = Phase.ERROR;
        // AudioService returns true here, which tells MediaPlayer the error was handled, so
        // onCompletion does not follow.
        return this.service.onError(mp, what, extra);
    }
}
