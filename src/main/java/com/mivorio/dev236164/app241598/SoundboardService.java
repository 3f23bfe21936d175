/*
 * Soundboard version of AudioService. It defines its own action strings, maps incoming intents to
 * base-class playback methods, leaves the playback callbacks empty, and uses notification ids 1
 * for playing and 2 for paused. A PLAY request during playback restarts the sound from the
 * beginning when the player can seek. Because onStartCommand returns START_NOT_STICKY, the system
 * does not restart the service on its own after killing it.
 */
package com.mivorio.dev236164.app241598;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev236164.app241598.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev236164.app241598.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev236164.app241598.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev236164.app241598.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev236164.app241598.soundboard.action.REWIND";
	}

	@Override
    final void play(Intent intent) {
		// restart the current sound from the beginning if it is already playing
		if(playbackState == PlaybackState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(0);
		}
		super.play(intent);
    }

    @Override
    protected final void onPlaybackPaused() {}
    
    @Override
	protected final void onPlaybackReset() {}

	@Override
    protected final void onPlaybackFinished() {}	

	@Override
    protected final void onPlaybackStopped() {}	
    
    @Override
	protected final void onSourceChanged(String source) {}

    @Override
	protected final void onProgressUpdate(String source, long ms) {} 
    
	@Override
	final void updateFocus() {
        // Focus is requested only when it is not already held, and focusState changes only when
        // the request succeeds, so a refused request is tried again on the next call.
        if(focusState != FocusState.Focused && focusHelper != null && focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
        	focusState = FocusState.Focused;
        }
    }    
    
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayback();
	}

	@Override
	final int getPlayingNotificationId() {
		return 1;
	}

	@Override
	final int getPausedNotificationId() {
		return 2;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
    	    final String action = intent.getAction();
    	    if ("com.mivorio.dev236164.app241598.soundboard.action.PLAY".equals(action)) {
    	        play(intent);
    	    } else if ("com.mivorio.dev236164.app241598.soundboard.action.PAUSE".equals(action)) {
    	        pause(true);
    	    } else if ("com.mivorio.dev236164.app241598.soundboard.action.SKIP".equals(action)) {
    	        skip();
    	    } else if ("com.mivorio.dev236164.app241598.soundboard.action.STOP".equals(action)) {
    	        stop();
    	    } else if ("com.mivorio.dev236164.app241598.soundboard.action.REWIND".equals(action)) {
    	    	rewind();
    	    } else if ("com.mivorio.dev236164.app241598.soundboard.action.URL".equals(action)) {
    	    	playUrl(intent);
    	    } else if ("com.mivorio.dev236164.app241598.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
    	    	pauseIfPlaying();
    	    } else if ("com.mivorio.dev236164.app241598.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
    	    	playIfPaused(intent);
    	    }
        }
        return START_NOT_STICKY;
	}	
}
