package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons the audio focus for the audio service and hands focus changes back to it.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /** True when the focus is granted for the given stream type (e.g. AudioManager.STREAM_MUSIC). */
    boolean requestFocus(int streamType) {
        return this.audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        this.audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        this.service.onFocusChanged(focusChange);
    }
}
