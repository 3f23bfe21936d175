package com.mivorio.dev236164.app241598;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the current track of the playlist it was handed, through MediaPlayer, and reports its
 * state, position, now playing text and errors as broadcasts. The screen binds it with
 * ".audio.action.START" and starts it with the actions the getters return.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, StreamInfoListener {

    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev236164.app241598.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev236164.app241598.extra.PLAYER_TYPE";

    /** A stream title lookup gives up after this long without the ICY headers. */
    private static final long STREAM_INFO_TIMEOUT_MILLIS = 15000;

    PlaybackState playbackState = PlaybackState.Stopped;
    AudioPlayer player;
    AudioFocusHelper focusHelper;
    FocusState focusState = FocusState.NoFocus;

    private Playlist playlist;
    /** The item loaded in the player; it stays after a stop. */
    private AudioItem currentItem;
    private String nowPlayingText = "";
    private RepeatMode repeatMode = RepeatMode.OFF;
    /** Set when playback paused for a passing focus loss, so it resumes when the focus returns. */
    private boolean autoAdvance;
    /** Audio stream type from the PLAYER_TYPE extra, 3 = AudioManager.STREAM_MUSIC. */
    private int streamType = AudioManager.STREAM_MUSIC;
    private boolean streaming;
    private IcyMetadataTask streamInfoTask;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Reports the position every second while playing. */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (playbackState == PlaybackState.Playing) {
                onProgressUpdate(currentItem != null ? currentItem.getUri() : "", getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.focusHelper = new AudioFocusHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents and unknown actions are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.audio.action.PLAY".equals(action)) {
                play(intent);
            } else if ("com.mivorio.dev236164.app241598.audio.action.PAUSE".equals(action)) {
                pause(true);
            } else if ("com.mivorio.dev236164.app241598.audio.action.SKIP".equals(action)) {
                skip();
            } else if ("com.mivorio.dev236164.app241598.audio.action.STOP".equals(action)) {
                stop();
            } else if ("com.mivorio.dev236164.app241598.audio.action.REWIND".equals(action)) {
                rewind();
            } else if ("com.mivorio.dev236164.app241598.audio.action.URL".equals(action)) {
                playUrl(intent);
            } else if ("com.mivorio.dev236164.app241598.audio.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            } else if ("com.mivorio.dev236164.app241598.audio.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        this.handler.removeCallbacks(this.progressTick);
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        onPlaybackReset();
        if (this.focusHelper != null) {
            this.focusHelper.abandonFocus();
        }
        stopForeground(true);
        super.onDestroy();
    }

    public String getPlayAction() {
        return "com.mivorio.dev236164.app241598.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev236164.app241598.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev236164.app241598.audio.action.STOP";
    }

    /** Next track. */
    public String getSkipAction() {
        return "com.mivorio.dev236164.app241598.audio.action.SKIP";
    }

    /** Previous track. */
    public String getRewindAction() {
        return "com.mivorio.dev236164.app241598.audio.action.REWIND";
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Gives the playlist just handed over the service's repeat mode and state; playback is left as it is. */
    public void applyPlaylist() {
        if (this.playlist != null) {
            this.playlist.setRepeatMode(this.repeatMode);
            this.playlist.setState(this.playbackState);
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return this.playlist != null ? this.playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /** The screen clears this before a play, pause or stop of its own: see autoAdvance. */
    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    public PlaybackState getPlaybackState() {
        return this.playbackState;
    }

    public boolean isPlaying() {
        return this.playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return this.playbackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return this.playbackState == PlaybackState.Stopped;
    }

    /** Whether the current track comes from the network rather than the app's assets. */
    public boolean isStreaming() {
        return this.streaming;
    }

    public boolean hasCurrentTrack() {
        return this.currentItem != null && this.playbackState != PlaybackState.Stopped;
    }

    public AudioItem getCurrentItem() {
        return this.currentItem;
    }

    /** The current title (for a live stream, its stream title once known), or no_track. */
    public String getNowPlayingText() {
        return this.currentItem != null && this.nowPlayingText.length() > 0
                ? this.nowPlayingText : getString(R.string.no_track);
    }

    /** Position in ms, or -1 when no track is prepared. */
    public int getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() : -1;
    }

    /**
     * Plays the TRACK_INDEX track of the playlist (default: its current one). The track already
     * in the player is resumed when paused and left alone while it plays or prepares.
     */
    void play(Intent intent) {
        this.streamType = intent.getIntExtra(EXTRA_PLAYER_TYPE, AudioManager.STREAM_MUSIC);
        if (this.playlist == null) {
            return;
        }
        this.playlist.setCurrentIndex(intent.getIntExtra(EXTRA_TRACK_INDEX, this.playlist.getCurrentIndex()));
        AudioItem item = this.playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        if (this.player != null && (item == this.currentItem || AudioItem.isSame(item, this.currentItem))) {
            if (this.playbackState == PlaybackState.Preparing || this.player.isPlaying()) {
                return;
            }
            if (this.player.supports(PlayerCommand.START)) {
                resumePlayback();
                return;
            }
        }
        load(item);
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            this.streamType = intent.getIntExtra(EXTRA_PLAYER_TYPE, AudioManager.STREAM_MUSIC);
            String url = uri.toString();
            String title = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : url;
            load(new AudioItem(url, url, title, "", null, null, null, TrackType.FILE));
        }
    }

    /** fromUser false: paused for a passing focus loss, to be resumed when the focus returns. */
    void pause(boolean fromUser) {
        if (this.playbackState == PlaybackState.Playing && this.player != null) {
            this.handler.removeCallbacks(this.progressTick);
            this.player.pause();
            this.autoAdvance = !fromUser;
            setPlaybackState(PlaybackState.Paused);
            updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
            onPlaybackPaused();
        }
    }

    void pauseIfPlaying() {
        if (isPlaying()) {
            pause(true);
        }
    }

    void playIfPaused(Intent intent) {
        if (isPaused()) {
            play(intent);
        }
    }

    void skip() {
        if (this.playlist != null && this.playlist.moveToNext(AdvanceReason.MANUAL)) {
            load(this.playlist.getCurrentItem());
        }
    }

    void rewind() {
        if (this.playlist != null && this.playlist.size() > 0) {
            this.playlist.moveToPrevious();
            load(this.playlist.getCurrentItem());
        }
    }

    /** Releases the player and the audio focus; the service stays alive only while bound. */
    void stop() {
        releasePlayer();
        if (this.focusHelper != null) {
            this.focusHelper.abandonFocus();
        }
        this.focusState = FocusState.NoFocus;
        this.autoAdvance = false;
        onPlaybackStopped();
    }

    /** Stops and releases the player and removes the notification; the track and playlist stay. */
    public void releasePlayer() {
        this.handler.removeCallbacks(this.progressTick);
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        onPlaybackReset();
        setPlaybackState(PlaybackState.Stopped);
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getPausedNotificationId());
    }

    /** Resets the player to the item and prepares it asynchronously; onPrepared starts it. */
    private void load(AudioItem item) {
        this.handler.removeCallbacks(this.progressTick);
        onPlaybackReset();
        this.currentItem = item;
        this.nowPlayingText = item.getTitle() != null ? item.getTitle() : "";
        String uri = item.getUri();
        this.streaming = !item.isAsset() && uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
        if (this.player == null) {
            this.player = new AudioPlayer(this);
        } else {
            this.player.reset();
        }
        try {
            if (item.isAsset()) {
                String folder = this.playlist != null ? this.playlist.getFolder() : null;
                AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
                this.player.setDataSource(fd);
                fd.close();
            } else {
                this.player.setDataSource(uri);
            }
            this.player.setAudioStreamType(this.streamType);
            this.player.prepareAsync();
        } catch (IOException e) {
            fail();
            return;
        } catch (RuntimeException e) {
            fail();
            return;
        }
        setPlaybackState(PlaybackState.Preparing);
        onSourceChanged(uri);
    }

    /** Reports the current track as unplayable and stops. */
    private void fail() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.broadcast.ERROR");
        intent.putExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE",
                getString(R.string.audio_error_playing, getCurrentTitle()));
        sendBroadcast(intent);
        stop();
    }

    /** Playing state first, then the notification, then the player starts. */
    private void resumePlayback() {
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayback();
    }

    void startPlayback() {
        updateFocus();
        if (this.player != null) {
            this.player.start();
        }
        this.handler.removeCallbacks(this.progressTick);
        this.handler.postDelayed(this.progressTick, 1000);
    }

    /** Broadcasts STATE_CHANGED with the state's name. */
    void setPlaybackState(PlaybackState state) {
        this.playbackState = state;
        if (this.playlist != null) {
            this.playlist.setState(state);
        }
        Intent intent = new Intent("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
        intent.putExtra("com.mivorio.dev236164.app241598.extra.STATE", state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, this.streamType);
        sendBroadcast(intent);
    }

    /** The current item's title, its URI when it has none, or "". */
    String getCurrentTitle() {
        if (this.currentItem == null) {
            return "";
        }
        String title = this.currentItem.getTitle();
        return title != null && title.length() > 0 ? title : this.currentItem.getUri();
    }

    /** Foreground notification while playing; a plain one under the paused id while paused. */
    void updateNotification(String text) {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (this.playbackState == PlaybackState.Paused) {
            stopForeground(true);
            manager.notify(getPausedNotificationId(), notification);
        } else {
            if (getPausedNotificationId() != getPlayingNotificationId()) {
                manager.cancel(getPausedNotificationId());
            }
            startForeground(getPlayingNotificationId(), notification);
        }
    }

    /** Requests the audio focus when it is not held; a refusal leaves NoFocus. */
    void updateFocus() {
        if (this.focusState != FocusState.Focused && this.focusHelper != null) {
            this.focusState = this.focusHelper.requestFocus(this.streamType) ? FocusState.Focused : FocusState.NoFocus;
        }
    }

    /** From AudioFocusHelper: a passing loss pauses until the focus returns, a lasting one for good. */
    void onFocusChanged(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            this.focusState = FocusState.Focused;
            if (this.autoAdvance && this.playbackState == PlaybackState.Paused) {
                this.autoAdvance = false;
                resumePlayback();
            }
        } else {
            this.focusState = FocusState.NoFocus;
            pause(focusChange == AudioManager.AUDIOFOCUS_LOSS);
        }
    }

    int getPlayingNotificationId() {
        return 1;
    }

    int getPausedNotificationId() {
        return 1;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        resumePlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.handler.removeCallbacks(this.progressTick);
        onPlaybackFinished();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    /** The ICY stream title becomes the now playing text. */
    @Override
    public void onStreamInfo(String streamTitle, String streamName) {
        this.streamInfoTask = null;
        if (streamTitle != null && streamTitle.length() > 0) {
            this.nowPlayingText = streamTitle;
            sendNowPlayingText();
        }
    }

    private void sendNowPlayingText() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT", this.nowPlayingText);
        sendBroadcast(intent);
    }

    private void sendPosition(int millis) {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
        intent.putExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", millis);
        sendBroadcast(intent);
    }

    /** The time shown stops where playback paused. */
    protected void onPlaybackPaused() {
        sendPosition(getCurrentPosition());
    }

    /** The player was reset or released: a stream title lookup for the old track is dropped. */
    protected void onPlaybackReset() {
        if (this.streamInfoTask != null) {
            this.streamInfoTask.cancel(true);
            this.streamInfoTask = null;
        }
    }

    /** A track ended: the playlist picks the next one by its repeat and shuffle modes, or playback stops at its end. */
    protected void onPlaybackFinished() {
        if (this.playlist != null && this.playlist.moveToNext(AdvanceReason.COMPLETED)) {
            load(this.playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    protected void onPlaybackStopped() {
        stopSelf();
    }

    /** A new track is loading: its title goes out, and for a live stream its stream title is looked up. */
    protected void onSourceChanged(String source) {
        sendBroadcast(new Intent("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED"));
        sendNowPlayingText();
        if (this.currentItem != null && this.currentItem.getTrackType().isLiveStream()) {
            // On the pool, so a slow stream does not hold up the app's other tasks.
            this.streamInfoTask = new IcyMetadataTask(this, STREAM_INFO_TIMEOUT_MILLIS);
            this.streamInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {source});
        }
    }

    protected void onProgressUpdate(String source, long ms) {
        sendPosition((int) ms);
    }
}
