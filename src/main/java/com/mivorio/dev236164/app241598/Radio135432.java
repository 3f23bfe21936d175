/*
 * A list screen for a radio playlist that lets the user play, pause, stop, step through, download,
 * share and inspect tracks, and set them as ringtones. Playback commands go to a bound
 * AudioService as start intents. The service reports back through broadcasts that
 * AudioServiceReceiver turns into button, title, seek bar and timer updates. When the playlist is
 * expandable, loading, expanding and saving go through Radio135432_PlaylistManager intents, and
 * PlaylistManagerReceiver swaps each new list into the activity, the adapter and the service.
 * Binding and the three receivers are set up in onStart and released in onStop, so the two calls
 * must stay paired.
 */
package com.mivorio.dev236164.app241598;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The list adapter's rows map to playlist indices after adding listOffset. The activity is the
 * click listener for the play, pause, stop, prev, next and indicator views.
 */
public class Radio135432 extends SherlockListActivity
implements View.OnClickListener
{
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the action mode has not been read yet; onCreate fills it once and onStart and the
	 * share paths reuse it.
	 */
	int shareActionMode = -1;
	/**
	 * When true, updateListAdapter may restart playback at track 0; onCreate resets it to false
	 * before any adapter is attached.
	 */
	boolean needsListRefresh;
	/**
	 * Holds the ListView state from onRestoreInstanceState until onResume applies it once and
	 * clears it.
	 */
	private Parcelable listState;
	private static ActionBarHelper2 sHelper = new ActionBarHelper2();
	private static boolean sEnabled = true;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in each onPause.
	 */
	private boolean configChanging;
	private PlayerType playerMode = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceIsBound and serviceBindRequested together stop onStart from binding twice, and onStop
	 * unbinds when either one is set.
	 */
	boolean serviceIsBound = false;
	boolean serviceBound;
	private boolean serviceBindRequested = false;
	private boolean playlistExpandable;
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showShareOption = true;
	private boolean showShareMenu = false;
	/**
	 * Added to every list position before it is used as a playlist index, in row clicks, context
	 * menus and context actions.
	 */
	private int listOffset;
	/**
	 * needRefreshAction decides whether the refresh menu item survives menu creation.
	 * refreshInProgress records a spinner request made before that item existed, so
	 * onCreateOptionsMenu can replay it.
	 */
	private boolean needRefreshAction;
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	/**
	 * The trackInfo fields hold the last fetched track details that dialog 2 renders; they are
	 * saved and restored through the instance state bundle so the dialog can be rebuilt after
	 * recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Item whose info is being fetched. It is saved as "GettingTrackInfo", and a non-null value on
	 * restore makes onCreate request the playlist load with a max age of 0.
	 */
	AudioItem pendingItem;
	boolean trackInfoLoading = false;
	/**
	 * Cancelled in onDestroy and cleared whenever a fetch finishes or fails to start.
	 */
	TrackInfoTask currentTask;
	String statusText;
	/**
	 * Compared with a stream URL in isNewTrack. Declared volatile, so a write from another thread
	 * is visible to the UI thread.
	 */
	volatile String lastBadHtml;
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	private CacheSyncTask2 infoTask;
	LoadTask loadTask;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * The connection callbacks fill audioService and audioCacheService once binding completes;
	 * until then, every path that touches those fields checks them for null.
	 */
	private ServiceConnection audioConnection = new PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	/**
	 * The timer is started and stopped by the static progress helpers from the state broadcasts.
	 * progressTicker is posted one second ahead by refreshPlaybackUi.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable3(this));
	Runnable progressTicker = new ProgressRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// setContentView must come before every findViewById below, including the stub lookup.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			// Inflates the radio controls into the stub. An inflated id of -1 (View.NO_ID) leaves
			// the inflated root with its own layout id.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView nowPlaying = (TextView)inflated.findViewById(R.id.track_title);
				if (nowPlaying != null)
				{
					// A colour that fails to parse is ignored, so the title keeps the colour from
					// its layout.
					try
					{
						nowPlaying.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Ignore.
					}
				}
			}
		}
		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		// Read only on the first create of this instance, so a value already set is kept.
		if (shareActionMode == -1)
		{
			shareActionMode = ActionBarHelper.getActionMode(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// Styles the action bar with the "list" style, then applies the share action mode.
			ActionBarHelper.applyStyle(actionBar, false, sHelper.getStyle(this, "list"));
			ActionBarHelper.applyActionMode(this, actionBar, shareActionMode);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		// Start code to set the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135432_background_image);
		}
		// End code to set the background image
		// Start code to set the background frosting
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB colour with alpha 0x7f (127 of 255, roughly half opaque) over grey 0x33, which
			// dims the background image beneath it.
			frosting.setBackgroundColor(0x7f333333);
		}
		// End code to set the background frosting
		boolean trackInfoPending = false;
		// Restores the track info dialog state, refresh flags and status text saved by
		// onSaveInstanceState; a missing key gives null, false or 0.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String current = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
			{
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// Puts the restored title back on screen right away, because receivers and the
				// bound service only update it later.
				setTrackTitle(statusText);
			}
			// The key "StartProgressWhenActionReady" holds refreshInProgress; onCreateOptionsMenu
			// reads it to show the spinner once the refresh item exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsListRefresh = false;
		// When the manager is neither loading nor expanding, this activity either asks it to load
		// an expandable playlist or builds a fixed one right here from the resource arrays.
		if (Radio135432_PlaylistManager.isLoadingOrExpanding(this) == false)
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio135432_track_types,
					R.array.Radio135432_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// One day is 86,400,000 ms. It drops to 0 when a track info dialog was open or
				// pending at save time, and the value is sent as the load's max age.
				long maxAge = DateUtils.DAY_IN_MILLIS;
				if (showingTrackInfo || trackInfoPending)
				{
					maxAge = 0;
				}
				requestPlaylistLoad(maxAge);
			}
			else
			{
				// A non-expandable playlist is built on the spot from the file name and the files,
				// titles, descriptions and types arrays, so the adapter can be attached without
				// waiting for a broadcast.
				PlaylistExpander expander = new PlaylistExpander(this);
				expander
					.setFileName("Radio135432/radio_playlist_241598_236164_135432")
					.setResources(
							this,
							R.array.Radio135432_track_files,
							R.array.Radio135432_track_titles,
							R.array.Radio135432_track_descriptions,
							R.array.Radio135432_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setMode(getPlaybackMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName());
				playlist = expander.build();
				updateListAdapter(listView);
			}
		}
		else
		{
			// The manager is busy, so its broadcast will deliver the list later. Only a first
			// creation recomputes expandability; a recreation keeps the restored value.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio135432_track_types,
						R.array.Radio135432_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio135432_PlaylistManager.isExpanding(this))
			{
				// The menu does not exist yet at this point, so this only sets refreshInProgress
				// for onCreateOptionsMenu to pick up.
				showRefreshProgress();
			}
		}
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.attachLayout(this, contentLayout);
		AppInitializer.init(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			// Records the rotation at creation time; it stays -1 when there is no default display.
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Attaches or updates the PlaylistAdapter, restores the scroll position written by
	 * savePlaybackState, and may restart playback when a list refresh is pending.
	 */
	private void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			// The first call creates the adapter. Later calls, such as those from the manager
			// broadcasts, swap the playlist into the existing adapter.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135432));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				ListView lv = getListView();
				// Replays the saved first visible row and its pixel offset. For example, listIndex
				// 5 and listTop -20 put row 5 at the top, scrolled 20 px up.
				lv.setSelectionFromTop(listIndex, listTop);
			}
			// Restarts at track 0 only when a refresh is pending and the service is preparing, or
			// is active on a playlist this one does not accept.
			if (needsListRefresh && playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.accepts(audioService.getPlaylist());
				if (audioService.isPreparing() ||
						(audioService.isActive() && isSamePlaylist == false))
				{
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The row position is turned into a playlist index; a negative result from a negative
		// offset is ignored.
		int index = position + listOffset;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareMenu)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null)
				{
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for expandable playlists. A spinner requested before the
		// menu existed is shown now, and showRefreshProgress then clears the flag.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					// The stop intent is built from the service's own action string and class, so
					// it reaches the same service instance the activity is bound to.
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved before expanding, so updateListAdapter can restore it
				// when the expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The two shuffle items leave handled false, so after changing the mode the item still
			// goes to ActionBarHelper.handleMenuItem and then to the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Items this switch did not claim go first to ActionBarHelper and then to the default
		// handling.
		if (handled == false)
		{
			if (ActionBarHelper.handleMenuItem(this, item))
			{
				handled = true;
			}
			else
			{
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	public void onClick(View view)
	{
		if (view == null)
		{
			return;
		}
		int id = view.getId();
		if (id == R.id.play)
		{
			// Play hands this playlist to the service and prepares it first, so the play intent's
			// TRACK_INDEX refers to this list. The index is 0 when there is no playlist.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.prepare();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackNumber = 0;
				if (playlist != null)
				{
					trackNumber = playlist.getCurrentIndex();
				}
				playIntent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", trackNumber);
				playIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
				startService(playIntent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		}
		else if (id == R.id.prev)
		{
			// When the service is playing this playlist, the service moves the track. Otherwise
			// only the local cursor moves, and the adapter is redrawn to show the new current row.
			if (isPlayingFromPlaylist())
			{
				Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(previousIntent);
			}
			else if (playlist != null)
			{
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			if (isPlayingFromPlaylist())
			{
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(nextIntent);
			}
			else if (playlist != null)
			{
				playlist.advance(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches to
			// SEQUENTIAL.
			PlaylistMode mode = getPlaybackMode();
			if (mode == PlaylistMode.SEQUENTIAL)
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// Reads the stored repeat mode, defaulting to OFF, and cycles OFF to ONE_TRACK to
			// ALL_TRACKS and back to OFF. A stored name that is not a RepeatMode constant makes
			// valueOf throw IllegalArgumentException.
			RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (mode)
			{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * different objects, then stores it under PLAYLIST_MODE. commit writes synchronously before
	 * the toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (playlist != null)
		{
			playlist.setMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// A null or empty toast text, as the menu path passes, changes the mode silently.
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Stores REPEAT_MODE in the same preference file that the repeat indicator reads, so the next
	 * click continues the cycle from here.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Shows pause instead of play only while the service is playing this activity's playlist.
	 * Buttons dropped or missing at creation are looked up again.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean showPause = (isPlaying && isPlayingFromPlaylist());
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each item id carries the list position set in onCreateContextMenu, and listOffset turns it
	 * into a playlist index. The group id picks the action. Every group below except the default
	 * reports the item as handled, even when its guards skip the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		int id = item.getItemId();
		if (id != -1)
		{
			handled = true;
			id += listOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1: // Set as Ringtone.
					if (showRingtoneOption)
					{
						// The flags are checked again here, so an item from a disabled option does
						// nothing.
						setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Notification Sound.
					if (showNotificationOption)
					{
						setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Alarm Sound.
					if (showAlarmOption)
					{
						setAsRingtone(id, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share.
					if (showShareOption)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							final AudioItem item2 = playlist.getItemAt(id);
							if (item2 != null)
							{
								// A track with neither title nor URL gives an empty label, so the
								// share text falls back to the action bar's share title.
								String text = buildTrackLabel(item2);
								if (text.length() == 0)
								{
									String title = ActionBarHelper.getShareTitle(
											this, shareActionMode);
									text = getString(R.string.listening_to, title);
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				case 6: // Track Info.
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItemAt(id);
						if (item2 != null)
						{
							item2.getSource().isLive();
							// Stores the item for onPrepareDialog, which starts the info fetch
							// when dialog 3 is shown.
							pendingItem = item2;
							showDialog(3);
						}
					}
					break;
				case 11: // Download with playback.
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItemAt(id);
						// Downloads are offered only for downloadable items that are not live
						// streams. A bound cache service is called directly; otherwise an intent
						// starts the service with the item URL and the AUTOPLAY flag.
						if (item2 != null && item2.isDownloadable() && item2.getSource().isLive() == false)
						{
							if (audioCacheService != null)
							{
								audioCacheService.downloadItem(item2.getUrl(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item2.getUrl());
								intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12: // Download without playback.
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItemAt(id);
						if (item2 != null && item2.isDownloadable() && item2.getSource().isLive() == false)
						{
							if (audioCacheService != null)
							{
								audioCacheService.downloadItem(item2.getUrl(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item2.getUrl());
								intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13: // Cancel download.
					// Cancelling needs the bound cache service; without it the request is dropped.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem item2 = playlist.getItemAt(id);
						if (item2 != null)
						{
							audioCacheService.cancelDownload(item2.getUrl());
						}
					}
					break;
				case 14: // Play.
					// Groups 14 and 15 both start playback at the tapped index.
					playTrack(id);
					break;
				case 15: // Stream.
					playTrack(id);
					break;
				case 16: // Pause.
					if (audioService != null && playlist != null)
					{
						boolean isSamePlaylist = playlist.accepts(audioService.getPlaylist());
						// Pause and stop act only on the row that is current in the playlist the
						// service is playing. Auto-advance is turned off first, so the service
						// does not move on to another track.
						if (isSamePlaylist && playlist.isCurrent(id))
						{
							audioService.prepare();
							audioService.setAutoAdvance(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17: // Stop.
					if (audioService != null && playlist != null)
					{
						boolean isSamePlaylist = playlist.accepts(audioService.getPlaylist());
						if (isSamePlaylist && playlist.isCurrent(id))
						{
							audioService.prepare();
							audioService.setAutoAdvance(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18: // Rewind.
					if (audioService != null && playlist != null)
					{
						boolean currentTrack = false;
						boolean isSamePlaylist = playlist.accepts(audioService.getPlaylist());
						// For the current track, the service rewinds and the cached position
						// resets to 0. For any other track, only the cached position resets, which
						// needs the cache service. The adapter is redrawn when either path ran.
						if (isSamePlaylist && playlist.isCurrent(id))
						{
							audioService.prepare();
							audioService.setAutoAdvance(false);
							audioService.rewind();
							if (audioCacheService != null)
							{
								audioCacheService.setPosition(playlist.getUriAt(id), 0);
							}
							currentTrack = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setPosition(playlist.getUriAt(id), 0);
							currentTrack = true;
						}
						if (currentTrack)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Delete.
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItemAt(id);
						if (item2 != null)
						{
							// Same direct call or intent fallback as the download groups, with the
							// DELETE action.
							if (audioCacheService != null)
							{
								audioCacheService.deleteCache(item2.getUrl());
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item2.getUrl());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu item ids store the raw list position rather than the playlist index, because
		// onContextItemSelected adds listOffset again.
		AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = ainfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItemAt(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// A track info entry is added only when the row has an item; the header falls back
				// to a generic title otherwise.
				menu.add(6, ainfo.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone option also needs a phone radio, matching the check in setAsRingtone.
			if (showRingtoneOption && hasTelephony())
			{
				menu.add(1, ainfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (showNotificationOption)
			{
				menu.add(2, ainfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption)
			{
				menu.add(3, ainfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (showShareOption)
			{
				menu.add(4, ainfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Reuses one Toast, so a quick series of messages replaces the text shown instead of queueing
	 * several toasts. Null or empty messages are dropped.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Builds "Title (Artist, Album, Genre)" from whichever parts are non-empty, then appends the
	 * URL when the item asks for it. For example, title "Song", artist "A" and genre "G" give
	 * "Song (A, G)". With no title, the URL alone is used. A non-empty result goes through the
	 * listening_to format string; an empty label stays empty.
	 */
	private String buildTrackLabel(AudioItem currentItem)
	{
		String label = "";
		String trackTitle = null;
		if (currentItem != null)
		{
			trackTitle = currentItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				label = trackTitle;
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String genre = currentItem.getGenre();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);
				if (hasArtist || hasAlbum || hasGenre)
				{
					label += " (";
					if (hasArtist)
					{
						label += artist;
						if (hasAlbum)
						{
							label += ", " + album;
						}
						if (hasGenre)
						{
							label += ", " + genre;
						}
					}
					else if (hasAlbum)
					{
						label += album;
						if (hasGenre)
						{
							label += ", " + genre;
						}
					}
					else if (hasGenre)
					{
						label += genre;
					}
					label += ")";
				}
				if (currentItem.shouldShowUrl())
				{
					if (label.length() > 0)
					{
						label += " ";
					}
					label += currentItem.getUrl();
				}
			}
			else
			{
				trackTitle = currentItem.getUrl();
				if (trackTitle != null && trackTitle.length() > 0)
				{
					label = currentItem.getUrl();
				}
			}
		}
		if (label.length() > 0)
		{
			label = getString(R.string.listening_to, label);
		}
		return label;
	}

	/**
	 * Maps the three RingtoneManager types to display names for error toasts; any other value
	 * throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String name = null;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the item is not live, and that a ringtone has telephony. Each failure shows
	 * its own toast. Success starts SetRingtoneService with the item, the playlist folder and the
	 * type, and its result comes back as a broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItemAt(position);
				}
				if (item != null)
				{
					if (item.getSource().isLive())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() == false &&
							ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceIntent);
					}
				}
				else
				{
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist. The answer comes back as PLAYLIST_LOADED,
	 * or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAgeInMilliSecs)
	{
		Intent intent = new Intent(
				"com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.action.LOAD",
				null, this, Radio135432_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
				"Radio135432_playlist.json");
		intent.putExtra(
				"com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeInMilliSecs);
		startService(intent);
	}

	/**
	 * Builds a base playlist without the resource arrays and publishes it through the manager's
	 * static setCurrentPlaylist. The EXPAND intent then carries the array resource ids, the file
	 * name and the save flag, and the result arrives as PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist()
	{
		// Built with the application context.
		Intent intent = new Intent(
				"com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio135432_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		expander.setFileName("Radio135432/radio_playlist_241598_236164_135432");
		Playlist newList =
			expander
				.setSource(PlaylistSource.AUTOMATIC)
			    .setMode(getPlaybackMode())
			    .setRepeatMode(RepeatMode.OFF)
			    .setOwner(getClass().getName())
			    .build();
		if (newList != null)
		{
			Radio135432_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio135432_track_files);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio135432_track_titles);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio135432_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio135432_track_types);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
					"Radio135432_playlist.json");
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// If building fails, the existing playlist is rebound to the list and no expansion is
			// requested.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the service's playlist, and falls back to SEQUENTIAL
	 * when neither exists.
	 */
	final PlaylistMode getPlaybackMode()
	{
		PlaylistMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void savePlaybackState()
	{
		// Captures the first visible row and the pixel offset of its top; an empty list gives 0
		// for the offset.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					// The playback state and current index are stored only when a playlist exists.
					editor.putString(
							"playerState",
							playlist.getState().name());
					editor.putInt(
							"currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the playlist accepts the
	 * service's playlist. The receivers, the buttons and prev/next use this to tell service
	 * control apart from local control.
	 */
	final boolean isPlayingFromPlaylist()
	{
		boolean isCurrentPlaylist = false;
		if (audioService != null &&	playlist != null)
		{
			isCurrentPlaylist = playlist.accepts(audioService.getPlaylist());
		}
		return isCurrentPlaylist;
	}

	private boolean hasTelephony()
	{
		// Assumes telephony when no TelephonyManager is returned; otherwise a phone type of NONE
		// means no telephony.
		boolean hasTelephony = true;
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null)
		{
			hasTelephony = (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return hasTelephony;
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				// The inflated view is kept, so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
				.setOnCancelListener(new DismissCancelListener(this))
				.create();
				break;
			case 3:
				// Dialog 3 is an indeterminate wait; CancelLoadListener handles a cancel while the
				// fetch runs.
				ProgressDialog pDialog = new ProgressDialog(this);
				dialog = pDialog;
				pDialog.setMessage(getString(R.string.getting_track_info));
				pDialog.setIndeterminate(true);
				pDialog.setOnCancelListener(new CancelLoadListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return (dialog);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Fills the dialog only while showingTrackInfo is set. Each section's heading, divider
			// line and text are shown only for a non-empty value, and a missing title is replaced
			// by track_has_no_title.
			if (showingTrackInfo && trackInfoView != null)
			{
				// Start code to show different boxes in desired order.
				TextView title_text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title_text != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						title_text.setText(trackInfoTitle);
					}
					else
					{
						title_text.setText(getString(R.string.track_has_no_title));
					}
				}
				View artist_heading = trackInfoView.findViewById(R.id.artist_heading);
				View artist_line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist_text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artist_heading != null)
					{
						artist_heading.setVisibility(View.VISIBLE);
					}
					if (artist_line != null)
					{
						artist_line.setVisibility(View.VISIBLE);
					}
					if (artist_text != null)
					{
						artist_text.setText(trackInfoArtist);
						artist_text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artist_heading != null)
					{
						artist_heading.setVisibility(View.GONE);
					}
					if (artist_line != null)
					{
						artist_line.setVisibility(View.GONE);
					}
					if (artist_text != null)
					{
						artist_text.setVisibility(View.GONE);
					}
				}
				View album_heading = trackInfoView.findViewById(R.id.album_heading);
				View album_line = trackInfoView.findViewById(R.id.album_line);
				TextView album_text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (album_heading != null)
					{
						album_heading.setVisibility(View.VISIBLE);
					}
					if (album_line != null)
					{
						album_line.setVisibility(View.VISIBLE);
					}
					if (album_text != null)
					{
						album_text.setText(trackInfoAlbum);
						album_text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (album_heading != null)
					{
						album_heading.setVisibility(View.GONE);
					}
					if (album_line != null)
					{
						album_line.setVisibility(View.GONE);
					}
					if (album_text != null)
					{
						album_text.setVisibility(View.GONE);
					}
				}
				View year_heading = trackInfoView.findViewById(R.id.year_heading);
				View year_line = trackInfoView.findViewById(R.id.year_line);
				TextView year_text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (year_heading != null)
					{
						year_heading.setVisibility(View.VISIBLE);
					}
					if (year_line != null)
					{
						year_line.setVisibility(View.VISIBLE);
					}
					if (year_text != null)
					{
						year_text.setText(trackInfoYear);
						year_text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (year_heading != null)
					{
						year_heading.setVisibility(View.GONE);
					}
					if (year_line != null)
					{
						year_line.setVisibility(View.GONE);
					}
					if (year_text != null)
					{
						year_text.setVisibility(View.GONE);
					}
				}
				View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast_text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcast_heading != null)
					{
						shoutcast_heading.setVisibility(View.VISIBLE);
					}
					if (shoutcast_line != null)
					{
						shoutcast_line.setVisibility(View.VISIBLE);
					}
					if (shoutcast_text != null)
					{
						shoutcast_text.setText(trackInfoShoutcast);
						shoutcast_text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcast_heading != null)
					{
						shoutcast_heading.setVisibility(View.GONE);
					}
					if (shoutcast_line != null)
					{
						shoutcast_line.setVisibility(View.GONE);
					}
					if (shoutcast_text != null)
					{
						shoutcast_text.setVisibility(View.GONE);
					}
				}
				View description_heading = trackInfoView.findViewById(R.id.description_heading);
				View description_line = trackInfoView.findViewById(R.id.description_line);
				TextView description_text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (description_heading != null)
					{
						description_heading.setVisibility(View.VISIBLE);
					}
					if (description_line != null)
					{
						description_line.setVisibility(View.VISIBLE);
					}
					if (description_text != null)
					{
						description_text.setText(trackInfoDescription);
						description_text.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// Posted rather than run now, so it executes from the UI message queue
							// after the dialog's contents have been set.
							sv.post(new ScrollRunnable(this, sv));
						}
					}
				}
				else
				{
					if (description_heading != null)
					{
						description_heading.setVisibility(View.GONE);
					}
					if (description_line != null)
					{
						description_line.setVisibility(View.GONE);
					}
					if (description_text != null)
					{
						description_text.setVisibility(View.GONE);
					}
				}
				// End code to show different boxes in desired order.
			}
		}
		else if (id == 3)
		{
			// Each time dialog 3 is prepared, a fetch for pendingItem starts. A live stream uses
			// StreamInfoTask, a local asset uses MetadataTask, and any other item uses
			// StreamFetchTask. Every path ends in a runnable or callback posted back to the
			// activity.
			final AudioItem item = pendingItem;
			if (item != null)
			{
				if (item.getSource().isLive())
				{
					// A stream whose URL equals lastBadHtml skips the network fetch and goes
					// straight to the empty info.
					if (isNewTrack(item.getUrl()))
					{
						pendingItem = item;
						StreamInfoTask streamTask = new StreamInfoTask(new ItemLoadCallback(this, item));
						currentTask = streamTask;
						streamTask.execute(item.getUrl());
					}
					else
					{
						startTrackInfoLoad(item, StreamInfo2.empty());
					}
				}
				else
				{
					pendingItem = item;
					final ItemInfoCallback callback = new ItemInfoCallback(this, item);
					if (item.isLocal())
					{
						MetadataTask metadataTask = new MetadataTask(callback);
						currentTask = metadataTask;
						try
						{
							String relativePath = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder.
							if (folder != null && "".equals(folder) == false)
							{
								// Asset paths are joined with the playlist folder; for example,
								// folder "radio" and URL "a.mp3" open "radio/a.mp3".
								relativePath = folder + "/" + relativePath;
							}
							metadataTask.execute(getAssets().openFd(relativePath));
						}
						catch (IOException e)
						{
							// An asset that cannot be opened clears the fetch state and posts
							// ItemLoadRunnable for the item instead of leaving the dialog waiting.
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new ItemLoadRunnable(this, item));
							}
						}
					}
					else
					{
						StreamFetchTask fetchTask = new StreamFetchTask(callback);
						currentTask = fetchTask;
						fetchTask.execute(item.getUrl());
					}
				}
			}
			else
			{
				// With no pending item, as after recreation without a saved item,
				// TrackInfoErrorRunnable is posted.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Applies the saved list position once; it is cleared so a later resume does not jump
		// back.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Also keeps the state in listState, not just in the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view, so a recreated dialog can return to
		// the same place.
		if (showingTrackInfo && trackInfoView != null)
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null)
			{
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onPause()
	{
		// savePlaybackState runs on every pause, so the list position and current track survive
		// whether the screen is being left or recreated.
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		configChanging = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Returning to an expandable list re-expands it if the manager reports EXPANDED, or
		// reloads the saved copy with a one-day max age if it reports SAVED.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio135432_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.setActionMode(getSupportActionBar(), shareActionMode);
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		// Binds with the START action and player type 3. serviceBindRequested is set before the
		// connection callback arrives, so a second onStart does not bind again.
		if (serviceIsBound == false && serviceBindRequested == false)
		{
			serviceBindRequested = true;
			Intent builtInPlayer = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
			builtInPlayer.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
			bindService(builtInPlayer, audioConnection, Context.BIND_AUTO_CREATE);
		}
		IntentFilter filter = null;
		// Each receiver is registered only when its field is null. onStop unregisters it and
		// clears the field, so every start registers exactly one of each.
		if (audioServiceReceiver == null)
		{
			filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			filter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Catches up on playback that changed while the screen was stopped.
		refreshPlaybackUi();
	}

	/**
	 * Runs only while the service holds this playlist. It shows the service's position, or 0:00
	 * when the position is -1 or there is no track, and schedules progressTicker one second ahead
	 * while playing.
	 */
	final void refreshPlaybackUi()
	{
		if (audioService != null && isPlayingFromPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is rewritten only when trackTitleView is null, which is the state that
				// onStop and playTrack leave behind.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getTrackTitle());
				}
				int position = audioService.getPosition();
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null)
				{
					timeCurrentView.postDelayed(progressTicker, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable)
		{
			if (Radio135432_PlaylistManager.isSavingOrExpanding(this) == false)
			{
				savePlaylist();
			}
		}
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		// Unbinds on either flag, so a bind that was requested but has not connected yet is undone
		// as well.
		if (serviceIsBound || serviceBindRequested)
		{
			unbindService(audioConnection);
			serviceIsBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// View references are dropped, so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	/**
	 * The playlist goes to the manager through the static setCurrentPlaylist; the SAVE intent
	 * carries only the file name.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.action.SAVE",
				null, this, Radio135432_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
				"Radio135432_playlist.json");
		Radio135432_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancels any track info fetch still running, so its callback does not arrive after
		// destruction.
		if (currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		audioService = null;
		// Releases the background image and drawable held by the ImageView.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Sets the local current index, then hands the playlist to the service with auto-advance off
	 * and sends play with TRACK_INDEX. The adapter item at the same position serves only as a
	 * presence check.
	 */
	private void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoAdvance(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the title view makes refreshPlaybackUi rewrite the title from the service.
			trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind it; otherwise
			// the UI is refreshed right away.
			if (serviceIsBound == false)
			{
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}

	private void startTrackInfoLoad(final AudioItem item, final StreamInfo2 info)
	{
		// The fetch state is cleared before the result is posted, so a new fetch can start while
		// this one is being shown.
		currentTask = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new TrackInfoLoadRunnable(this, item, info));
		}
	}

	// Fills the track info fields from the item and the stream's status data.
	static void applyStreamInfo(Radio135432 activity, AudioItem item, StreamInfo2 info)
	{
		// The empty sentinel is compared by identity. With status data, the title becomes the item
		// title, a blank line and the song title. The shoutcast text then has five lines: online
		// or offline from a non-zero status, current and unique listeners, peak listeners, maximum
		// listeners and bitrate.
		if (info != null && info != StreamInfo2.empty())
		{
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(info.getStreamStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(activity.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
					.append(newline)
					.append(activity.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners()))
					.append(newline)
					.append(activity.getString(R.string.metadata_max_listeners,
							info.getMaxListeners()))
					.append(newline)
					.append(activity.getString(R.string.metadata_bitrate,
							info.getBitrate()))
					.toString();
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Streams have no artist, album or year here, so those dialog sections are hidden.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and the cache file for that
	 * URL exists on disk.
	 */
	static boolean isCached(Radio135432 activity, String url)
	{
		return activity.audioCacheService != null && url != null && url.length() > 0
				&& new File(activity.audioCacheService.getCacheFilePath(url)).exists();
	}

	// Hands the new playlist to the service, keeping the current track when the lists match.
	static void syncServicePlaylist(Radio135432 activity, Playlist newList)
	{
		if (activity.audioService != null && newList != null)
		{
			Playlist oldList = activity.audioService.getPlaylist();
			if (oldList != null)
			{
				Playlist.beginUpdate();
				// Remapping happens only when the service's list is not this activity's list but
				// accepts the new one; an unaccepted list returns early and leaves the service
				// untouched.
				if (oldList.isSameList(activity.playlist) == false)
				{
					if (oldList.accepts(newList) == false)
					{
						return;
					}
					// Keeps the old index if its item matches what the service is playing.
					// Otherwise the new list is searched by item, then by URL. For example, an old
					// index of 3 with the playing item now at 5 gives 5, and no match gives -1,
					// which is not applied.
					int newIndex = oldList.getCurrentIndex();
					if (newIndex == -1 || AudioItem.isSame(oldList.getItemAt(newIndex),
							activity.audioService.getCurrentItem()) == false)
					{
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null)
						{
							newIndex = newList.indexOf(currentItem);
							if (newIndex == -1)
							{
								newIndex = newList.indexOf(currentItem.getUrl());
							}
						}
						else
						{
							newIndex = -1;
						}
					}
					if (newList.isValidIndex(newIndex))
					{
						newList.setCurrentIndex(newIndex);
					}
				}
				// The new list takes over the service's playback state before the service is
				// handed the list and prepared.
				newList.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newList);
			activity.audioService.prepare();
		}
	}

	static void startProgressTimer(Radio135432 activity)
	{
		// The timer starts only once the time view has been looked up, and the view is made
		// visible with it.
		if (activity.progressTimer != null && activity.timeCurrentView != null)
		{
			activity.progressTimer.start();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the seek bar again if onStop dropped it, then zeroes both the bar and the time
	 * text.
	 */
	static void resetProgress(Radio135432 activity)
	{
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setTimeText("0:00");
	}

	static void stopProgressTimer(Radio135432 activity)
	{
		if (activity.progressTimer != null)
		{
			activity.progressTimer.stop();
		}
	}

	/**
	 * False for a null URL or for a URL equal to lastBadHtml, which makes onPrepareDialog skip the
	 * stream fetch.
	 */
	private boolean isNewTrack(String url)
	{
		return (url != null && url.equals(lastBadHtml) == false);
	}

	/**
	 * Stores the text in statusText as well, so onSaveInstanceState can restore it.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Prefers the service's current track title unless it is the no_track placeholder, and appends
	 * the URL when the item asks for it. Without a service track it uses buildTrackLabel on the
	 * playlist's current item. An empty result falls back to listening_to with the action bar
	 * share title.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String trackTitle = audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0 &&
					trackTitle.equals(getString(R.string.no_track)) == false)
			{
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUrl())
			{
				if (text.length() > 0)
				{
					text += " ";
				}
				text += item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem item = null;
			item = playlist.getCurrentItem();
			text = buildTrackLabel(item);
		}
		if (text.length() == 0)
		{
			String title = ActionBarHelper.getShareTitle(this, shareActionMode);
			text = getString(R.string.listening_to, title);
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * With the refresh item present, the spinner shows now. Otherwise the request is remembered
	 * for onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Clears both the spinner and the pending request, so a menu created later will not show it.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Looks up the time view lazily; setting text does nothing when the layout has no such view.
	 */
	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Radio135432 activity;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Radio135432 acitvity = this.activity;
		}
	}

	/**
	 * Handles the manager's results: a loaded or expanded list replaces the activity's playlist, a
	 * missing saved list triggers expansion, and an expansion error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver 
	{
		final Radio135432 activity;

		public PlaylistManagerReceiver(final Radio135432 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the playlist field is replaced, because it compares the
				// service's list with the old activity playlist.
				boolean replaceServicePlaylist = this.activity.audioService != null &&
						(this.activity.audioService.getPlaylist() == null ||
						this.activity.audioService.getPlaylist().accepts(this.activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode mode = this.activity.getPlaybackMode();
				Playlist newList = Radio135432_PlaylistManager.getCurrentPlaylist();
				if (newList != null)
				{
					this.activity.playlist = newList;
					// Repeat is reset to OFF and the current shuffle mode is carried over before
					// the list reaches the service and the adapter.
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setMode(mode);
					syncServicePlaylist(this.activity, this.activity.playlist);
					this.activity.updateListAdapter(this.activity.getListView());
					// A freshly loaded list is saved back right away, while an expanded one is
					// saved by the manager through the SAVE_AFTER_EXPANDING flag.
					this.activity.savePlaylist();
					if (replaceServicePlaylist)
					{
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.prepare();
					}
					this.activity.refreshPlaybackUi();
					// A paused service gets its timer stopped, after refreshPlaybackUi may have
					// scheduled the ticker.
					if (this.activity.audioService != null &&
							this.activity.isPlayingFromPlaylist() &&
							this.activity.audioService.getState() == PlaybackState.Paused)
					{
						stopProgressTimer(this.activity);
					}
				}
			}
			else if ("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				this.activity.expandPlaylist();
			}
			else if ("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean replaceServicePlaylist = this.activity.audioService != null &&
						(this.activity.audioService.getPlaylist() == null ||
						this.activity.audioService.getPlaylist().accepts(this.activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode mode = this.activity.getPlaybackMode();
				Playlist newList = Radio135432_PlaylistManager.getCurrentPlaylist();
				if (newList != null)
				{
					this.activity.playlist = newList;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setMode(mode);
					syncServicePlaylist(this.activity, this.activity.playlist);
					this.activity.updateListAdapter(this.activity.getListView());
					if (replaceServicePlaylist)
					{
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.prepare();
					}
				}
				// The spinner is hidden even when no new list was published.
				this.activity.hideRefreshProgress();
			}
			else if ("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// Nothing to do.
			}
			else if ("com.mivorio.dev236164.app241598.Radio135432.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant; only ERROR_EXPANDING changes the UI.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
						case ERROR_EXPANDING:
							this.activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Turns AudioService broadcasts into UI updates. Every broadcast is ignored unless the service
	 * is playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver 
	{
		final Radio135432 activity;

		public AudioServiceReceiver(final Radio135432 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			boolean isPlayingFromPlaylist = this.activity.isPlayingFromPlaylist();
			if (isPlayingFromPlaylist)
			{
				if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action))
				{
					String stateText = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
					// The STATE extra must name a PlaybackState constant; Preparing and Playing
					// show pause and start the timer, Stopped and Paused show play and stop it.
					PlaybackState state = PlaybackState.valueOf(stateText);
					switch (state)
					{
						case Preparing:
							if (this.activity.audioService != null)
							{
								this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
							}
							this.activity.updatePlayPauseButtons(true);
							startProgressTimer(this.activity);
							if (this.activity.seekBar != null)
							{
								this.activity.seekBar.setProgress(0);
							}
							this.activity.setTimeText("0:00");
							break;
						case Stopped:
							resetProgress(this.activity);
							this.activity.updatePlayPauseButtons(false);
							stopProgressTimer(this.activity);
							// On stop the title is blanked, except when it already shows the
							// no_track placeholder.
							if (this.activity.statusText != null &&
								this.activity.statusText.equals(
										this.activity.getString(R.string.no_track)) == false)
							{
								this.activity.setTrackTitle("");
							}
							break;
						case Playing:
							this.activity.refreshPlaybackUi();
							this.activity.updatePlayPauseButtons(true);
							startProgressTimer(this.activity);
							break;
						case Paused:
							this.activity.updatePlayPauseButtons(false);
							stopProgressTimer(this.activity);
							break;
						default:
							break;
					}
					// Redraws rows for every state change, so each row's playing indicator follows
					// the service.
					BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action))
				{
					if (this.activity.seekBar != null)
					{
						// The seek bar and the time text share the same SEEK_POSITION value, which
						// defaults to 0 when it is absent.
						int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
						this.activity.seekBar.setProgress(position);
						this.activity.setTimeText(TimeFormatter.format(position));
					}
					else
					{
						int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
						this.activity.setTimeText(TimeFormatter.format(position));
					}
				}
				else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String trackTitle = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the no_track placeholder. A non-empty text that
					// arrives while the service is stopped is blanked, unless the title already
					// shows the placeholder.
					if (trackTitle == null || trackTitle.length() == 0)
					{
						trackTitle = this.activity.getString(R.string.no_track);
					}
					else if (this.activity.audioService != null &&
							this.activity.audioService.getState() == PlaybackState.Stopped)
					{
						if (this.activity.statusText != null &&
							this.activity.statusText.equals(
									this.activity.getString(R.string.no_track)) == false)
						{
							trackTitle = "";
						}
					}
					this.activity.setTrackTitle(trackTitle);
				}
				else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action))
				{
					// Nothing to do.
				}
				else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action))
				{
					String message = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
					// A service error message replaces the track title; a null message changes
					// nothing.
					if (message != null)
					{
						this.activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the two SetRingtoneService results; both actions are received and
	 * have no effect on the screen.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver 
	{
		final Radio135432 activity;

		public SetRingtoneReceiver(final Radio135432 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// Nothing to do.
			}
			else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action))
			{
				// Nothing to do.
			}
		}
	}
}
