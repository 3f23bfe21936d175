/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls and drives
 * an AudioService with it. onStart binds to the service and registers three broadcast receivers,
 * onStop undoes both, and transport commands go out as service intents built from the service's
 * own action strings. The playlist is either built at once from array resources or, when the
 * resources allow expansion, loaded or expanded by Radio135433_PlaylistManager, whose broadcasts
 * hand the result back. A track-info dialog starts a background fetch when prepared, and list
 * position, playback modes and dialog text outlive restarts through SharedPreferences and the
 * saved-instance Bundle.
 */
package com.mivorio.dev236164.app241598;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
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
 * Serves as the click listener that onCreate attaches to the play, pause and stop buttons; onClick
 * dispatches on the view id.
 */
public class Radio135433 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;
	/**
	 * Shared by every instance; onCreate asks it for the list style applied to the action bar.
	 */
	private static ActionBarHelper2 styleHelper = new ActionBarHelper2();
	/**
	 * -1 means unresolved; onCreate fills it from ActionBarHelper only while it is still -1, and
	 * the share fallback text uses its label.
	 */
	int themeId = -1;
	
	/**
	 * Replaced in every onStart by the default play mode from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created on the first showToast call and then reused, with only its text replaced for each
	 * later message.
	 */
	private Toast toast = null;
	/**
	 * Tested for null, directly or through isPlayingPlaylist, before each use; onDestroy clears
	 * it.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * bound and bindRequested together keep onStart from binding twice; onStop unbinds when either
	 * is set and clears both, and playTrack sets bindRequested when it has to bind itself.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	boolean cacheBound;
	
	/**
	 * The activity's own list; isPlayingPlaylist compares it with the service's list through
	 * isRelatedTo to decide whether service broadcasts and transport buttons apply to it.
	 */
	Playlist playlist;
	
	ItemLoadTask itemLoadTask;
	
	/**
	 * These flags gate both the context menu entries and their handlers; as initialised, only
	 * sharing is offered.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	
	/**
	 * While false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean showShareItem = false;
	
	boolean dirty = false;
	
	/**
	 * Created with the activity on its thread; track-info results and failures are posted through
	 * it rather than handled inline.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int rotation = -1;
	
	/**
	 * Each receiver field is non-null exactly while registered: onStart creates and registers it,
	 * onStop unregisters and nulls it, so the null tests prevent a double registration.
	 */
	private Radio135433$AudioServiceReceiver audioReceiver;
	private Radio135433$SetRingtoneReceiver ringtoneReceiver;
	private Radio135433$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * audioConnection is the connection onStart binds and onStop unbinds.
	 */
	private ServiceConnection audioConnection = new PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	
	/**
	 * Builds the "listening to" text as title, then non-empty artist, album and genre in
	 * parentheses, then the path. Example: title "Song", artist "Band", no album, genre "Rock",
	 * path "a.mp3" gives "Song (Band, Rock) a.mp3". Without a title only the path is used, and a
	 * null item or one with neither title nor path gives an empty text.
	 */
	private String describeItem(AudioItem item) {
		String playing;
		if (item != null) {
			playing = item.getTitle();
			if (playing != null && playing.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				
				if (hasArtist || hasAlbum || hasGenre) {
					playing += " (";
					
					if (hasArtist) {
						playing += artist;
						if (hasAlbum) {
							playing += ", " + album;
						}
						if (hasGenre) {
							playing += ", " + genre;
						}
					}
					else {
						if (hasAlbum) {
							playing += album;
							if (hasGenre) {
								playing += ", " + genre;
							}
						}
						else if (hasGenre) {
							playing += genre;
						}
					}
					
					playing += ")";
				}
				
				if (item.hasPath()) {
					if (playing.length() > 0) {
						playing += " ";
					}
					playing += item.getPath();
				}
			}
			else {
				String path = item.getPath();
				if (path != null && path.length() > 0) {
					playing = item.getPath();
				}
				else {
					playing = "";
				}
			}
		}
		else {
			playing = "";
		}
		
		// An empty description stays empty instead of becoming a bare listening_to text, so
		// callers can detect it and fall back to the theme label.
		return playing.length() > 0 ? getString(R.string.listening_to, playing) : "";
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that there is a playlist, that the index
	 * is valid, that the item is not a live stream and, for ringtones only, that the device has
	 * telephony; each failure shows its own toast. Passing them all starts SetRingtoneService with
	 * the item, the playlist folder and the type, whose RINGTONE_SET and ERROR broadcasts the
	 * receiver registered in onStart listens for.
	 */
	private void setRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.hasIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					if (item.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// Special handling for users without phones
						if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file if it is no older than
	 * maxAge milliseconds; 86400000 is one day, and onCreate passes 0 after a restore. The
	 * receiver's PLAYLIST_LOADED branch installs the result and its PLAYLIST_NOT_LOADED branch
	 * starts an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.action.LOAD", null, this, Radio135433_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135433_playlist.json");
		intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Binds the playlist to the list, creating the adapter on the first call and only swapping its
	 * playlist afterwards, then restores the scroll position saved by saveListState. A null list
	 * view does nothing at all.
	 */
	private void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio135433));
			}
			else {
				AudioListAdapter adapter = (AudioListAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// listIndex and listTop come from saveListState; both default to 0, which scrolls to
			// the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// One-shot: with a restore pending, track 0 starts when the service wants autoplay, or
			// when it is idle and holds a different playlist, since && binds tighter than ||.
			// pendingRestore is then cleared whether or not playback started.
			if (pendingRestore && playlist != null && audioService != null) {
				boolean isPlaylist = playlist.isRelatedTo(audioService.getPlaylist());
				if (audioService.shouldAutoplay() || audioService.isIdle() && !isPlaylist) {
					playTrack(0);
				}
				pendingRestore = false;
			}
		}
	}
	
	/**
	 * Sets the shuffle mode on the activity's list and on the service's list, which can be
	 * separate objects, stores it and optionally shows a toast; a null or empty message shows
	 * none.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setMode(mode);
		}
		
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setMode(mode);
		}
		
		// Stored under PLAYLIST_MODE in the shared AudioActivity preferences file with a
		// synchronous commit.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode for repeat mode, except that the service itself takes the
	 * mode rather than its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// The REPEAT_MODE value written here is what the repeat indicator in onClick reads back to
		// choose the next mode, so this preference, not the playlist, drives that cycle.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Dispatches transport and mode buttons by view id. Play, pause and stop need a connected
	 * service; previous and next fall back to moving the local list when the service is not
	 * playing it.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this list and reset before the play intent, so
					// TRACK_INDEX refers to this list; with no playlist it is 0.
					audioService.setPlaylist(playlist);
					audioService.reset();

					Intent intent = new Intent(audioService.getPlayAction(),
							null, Radio135433.this, audioService.getClass());
					
					int track = 0;
					if (playlist != null) {
						track = playlist.getCurrentIndex();
					}
					
					intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", track);
					intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					// Intents target the connected service's runtime class and its own action
					// strings.
					Intent intent = new Intent(audioService.getPauseAction(),
							null, Radio135433.this, audioService.getClass());
					
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, Radio135433.this, audioService.getClass());
					
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(),
							null, Radio135433.this, audioService.getClass());
					
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this,  R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, Radio135433.this, audioService.getClass());
					
					startService(intent);
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this,  R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the toggle turns it to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
				// REPEAT_MODE, or OFF when unset; a stored name that is not a RepeatMode constant
				// makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				
				switch (mode) {
				case OFF:
					mode = RepeatMode.ONE_TRACK;
					setRepeatMode(mode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					mode = RepeatMode.ALL_TRACKS;
					setRepeatMode(mode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					mode = RepeatMode.OFF;
					setRepeatMode(mode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The menu item id carries the list row and the group id the action, both as set when the menu
	 * is built. An id of -1 and any unknown group go to the superclass; every other group returns
	 * true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		int position = item.getItemId();
		if (position != -1) {
			// Same shift as onCreateContextMenu: with headerOffset 1, row 3 becomes playlist index
			// 4.
			position += headerOffset;
			
			switch (item.getGroupId()) {
			// Groups 1 to 3 pass the matching RingtoneManager type, which getTypeLabel can label
			// for toasts.
			case 1:
				if (canSetRingtone) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					handled = true;
				}
				break;
			case 2:
				if (canSetNotification) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					handled = true;
				}
				break;
			
			case 3:
				if (canSetAlarm) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
					handled = true;
				}
				break;
			
			// Groups 11 and 12 download a cacheable, non-live item, with and without autoplay; the
			// bound cache service is called directly, otherwise a DOWNLOAD intent starts
			// AudioCacheService with the same path and flag.
			case 11:
				if (playlist != null) {
					AudioItem replayItem = playlist.getItem(position);
					if (replayItem != null && replayItem.isCacheable() && !replayItem.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(replayItem.getPath(), false, true);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", replayItem.getPath());
							intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem replayItem = playlist.getItem(position);
					if (replayItem != null && replayItem.isCacheable() && !replayItem.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(replayItem.getPath(), false, false);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", replayItem.getPath());
							intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				
				handled = true;
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem replayItem = playlist.getItem(position);
					if (replayItem != null) {
						cacheService.cancelDownload(replayItem.getPath());
					}
				}
				
				handled = true;
				break;
			
			case 14:
				playTrack(position);
				
				handled = true;
				break;
			case 15:
				playTrack(position);
				
				handled = true;
				break;
			case 16:
				// Groups 16 and 17 act only when the service plays this list and the index is
				// playable; autoplay is turned off before pause or stop is sent.
				if (audioService != null && playlist != null) {
					boolean isPlaylist = playlist.isRelatedTo(audioService.getPlaylist());
					if (isPlaylist && playlist.isPlayableAt(position)) {
						audioService.reset();
						audioService.setAutoplay(false);
						
						Intent intent = new Intent(audioService.getPauseAction(),
								null, Radio135433.this, audioService.getClass());
						
						startService(intent);
					}
				}
				
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isPlaylist = playlist.isRelatedTo(audioService.getPlaylist());
					if (isPlaylist && playlist.isPlayableAt(position)) {
						audioService.reset();
						audioService.setAutoplay(false);
						
						Intent intent = new Intent(audioService.getStopAction(),
								null, Radio135433.this, audioService.getClass());
						
						startService(intent);
					}
				}
				
				handled = true;
				break;
			// Rewinds the saved position of the track to 0, also clearing the queue when this list
			// is playing. The list redraws when either branch ran, and outside playback of this
			// list that requires the cache service.
			case 18:
				if (audioService != null && playlist != null) {
					boolean isPlaylist = playlist.isRelatedTo(audioService.getPlaylist());
					boolean cleaned = false;
					
					if (isPlaylist && playlist.isPlayableAt(position)) {
						audioService.reset();
						audioService.setAutoplay(false);
						audioService.clearQueue();
						
						if (cacheService != null) {
							cacheService.setPosition(playlist.getTrackPath(position), 0);
						}
						
						cleaned = true;
					}
					else if (cacheService != null) {
						cacheService.setPosition(playlist.getTrackPath(position), 0);
						cleaned = true;
					}
					
					if (cleaned) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				handled = true;
				break;
			// Deletes the cached copy through the bound cache service, or by starting it with a
			// DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem replayItem = playlist.getItem(position);
					if (replayItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(replayItem.getPath());
						}
						else {
							Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", replayItem.getPath());
							startService(intent);
						}
					}
				}
				
				handled = true;
				break;
				
			// Shares describeItem's text for the row, or the theme label when that text is empty.
			case 4:
				if (canShare) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(position);
						if (shareItem != null) {
							String shareMsg = describeItem(shareItem);
							if (shareMsg.length() == 0) {
								shareMsg = getString(R.string.listening_to, ActionBarHelper.getThemeLabel(this, themeId));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				
				handled = true;
				break;
				
			// Only records the item and shows the loading dialog; onPrepareDialog starts the
			// actual fetch for trackInfoItem.
			case 6:
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(position);
					if (infoItem != null) {
						infoItem.getSource().isLive();
						this.trackInfoItem = infoItem;
						showDialog(DIALOG_LOAD_TRACK_INFO);
					}
				}
				
				handled = true;
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The control bar is inflated from a stub; if inflation yields nothing the stub is hidden.
		ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(-1);
			View controls = controlStub.inflate();
			if (controls == null) {
				controlStub.setVisibility(View.GONE);
			}
			else {
				TextView control = (TextView)controls.findViewById(R.id.track_title);
				if (control != null) {
					// The colour is a fixed string, and a parse failure only leaves the default
					// colour.
					try {
						control.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						
					}
				}
			}
		}
		
		// The null tests let updatePlayPause fill the same fields lazily if it runs first.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar tactionBar = getSupportActionBar();
		if (tactionBar != null) {
			ActionBarHelper.applyStyle(tactionBar, false, styleHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, tactionBar, themeId);
		}
		
		ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.setScaledBitmap(backgroundImage,
					getResources(), R.drawable.radio135433_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean restored;
		
		// restored turns true when the track-info dialog was showing or an item was still being
		// fetched, and it makes loadPlaylist below get a maximum age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			restored = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
			
			String msg = "got mLastBad7Html: " + lastBadHtml;

			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (trackInfoItem != null) {
				restored = true;
			}
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			
			// The last title is reapplied at once, before any service broadcast arrives.
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		else {
			restored = false;
		}
		
		pendingRestore = false;
		
		// When the manager is idle, expandable resources lead to an asynchronous load whose result
		// comes back by broadcast, and otherwise the playlist is built here and shown at once.
		// When the manager is busy, only the refresh state is set up.
		if (!Radio135433_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.hasResources(this, R.array.Radio135433_track_types, R.array.Radio135433_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// A saved playlist is only reused when no track info was being shown or restored
				long maxAge = 86400000L;
				if (showingTrackInfo || restored) {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			}
			else {
				// Built synchronously from the track arrays with repeat off and the mode
				// getPlaylistMode returns.
				playlist = new PlaylistExpander(this)
					.withKey("Radio135433/radio_playlist_241598_236164_135433")
					.withResources(this, R.array.Radio135433_track_files, R.array.Radio135433_track_titles,
								   R.array.Radio135433_track_descriptions, R.array.Radio135433_track_types)
					.withSource(PlaylistSource.AUTOMATIC)
					.withMode(getPlaylistMode())
					.withRepeatMode(RepeatMode.OFF)
					.withOwner(getClass().getName())
					.build();

				updateList(list);
			}
		}
		else {
			// Expandability is recomputed only on a fresh start, since the Bundle already restored
			// it otherwise.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasResources(this, R.array.Radio135433_track_types, R.array.Radio135433_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio135433_PlaylistManager.isExpanding(this)) {
				// showProgressAction defers the spinner until the menu exists.
				showProgressAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.attach(this, contentLayout);
		AppInitializer.initialize(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo; 
		int position = info.position + headerOffset;
		if (playlist != null && playlist.hasIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs telephony, the same check setRingtone repeats.
			if (canSetRingtone && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOAD_TRACK_INFO = 3;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
				.setOnCancelListener(new DismissCancelListener(this))
				.create();
			break;
		case DIALOG_LOAD_TRACK_INFO:
			ProgressDialog d = new ProgressDialog(this);
			dialog = d;
			d.setMessage(getString(R.string.getting_track_info));
			d.setIndeterminate(true);
			d.setOnCancelListener(new CancelPlaylistLoadListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (showShareItem) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					String file = "share_history.xml";
					provider.a(file);
					Intent intent = buildShareIntent();
					provider.a(intent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now that refreshItem is
			// available.
			if (progressWhenReady) {
				showProgressAction();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		boolean created = super.onCreateOptionsMenu(menu);
		return created;
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Shifts the clicked row by the header offset before playing it.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int track = position + headerOffset;
		
		if (track >= 0) {
			playTrack(track);
		}
		
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, Radio135433.this, audioService.getClass());
				
				startService(intent);
			}
			break;
		
		case R.id.refresh:
			// The scroll position is saved first so updateList can restore it after the expanded
			// playlist is shown.
			saveListState();
			expandPlaylist();
			break;
			
		case R.id.share:
			startActivity(buildShareIntent());
			break;
			
		// Shuffle items report false after applying the mode, so ActionBarHelper and the
		// superclass also see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		// Repeat items apply only with a playlist and report false otherwise.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				handled = false;
			}
			
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
			
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
			
			break;
	
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
			
		default:
			handled = false;
			break;
		}
		
		return handled
			|| ActionBarHelper.onItemSelected(this, item)
			|| super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		saveListState();
		
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					// Each section below shows its heading, divider and text only when its field
					// is non-empty and hides all three otherwise; the title alone falls back to a
					// no-title text.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					}
					else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View lineView = null;
				View dividerView = null;
				
				lineView = trackInfoView.findViewById(R.id.artist_heading);
				dividerView = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				lineView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				lineView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				lineView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				lineView = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						
						// Posted to the scroll view rather than run inline, so
						// ScrollRestoreRunnable runs on a later pass of the UI thread, after the
						// text above is set.
						ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							scroll.post(new ScrollRestoreRunnable(this, scroll));
						}
					}
				}
				else {
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_LOAD_TRACK_INFO) {
			// Live streams are fetched only when their path differs from lastBadHtml, otherwise
			// empty info is posted at once; other items use MetadataTask for assets and
			// StreamFetchTask otherwise. The running task is kept in trackInfoTask so onDestroy
			// can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLive()) {
					if (isNewHtml(item.getPath())) {
						trackInfoItem = item;
						
						ItemLoadCallbackAlt callback = new ItemLoadCallbackAlt(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getPath());
					}
					else {
						postTrackInfo(item, StreamInfo2.empty());
					}
				}
				else {
					trackInfoItem = item;
					
					ItemInfoCallbackAlt callback = new ItemInfoCallbackAlt(this, item);
					
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						
						try {
							String assetName = item.getPath();
							// Assets sit under the playlist folder when it is set: folder music
							// and path a.mp3 open music/a.mp3.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetName = folder + "/" + assetName;
							}
							task.execute(getAssets().openFd(assetName));
						}
						catch (IOException e) {
							e.printStackTrace();
							
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ItemLoadRunnable(this, item));
							}
						}
					}
					else {
						StreamFetchTask task = new StreamFetchTask(callback);
						trackInfoTask = task;
						
						task.execute(item.getPath());
					}
				}
			}
			else {
				// With no item to describe, MissingTrackInfoRunnable is posted instead of starting
				// a fetch.
				if (handler != null) {
					handler.post(new MissingTrackInfoRunnable(this));
				}
			}
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Radio135433_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	private boolean retainingConfig;

	/**
	 * Holds the list's saved state from onRestoreInstanceState until onResume applies it once and
	 * clears it.
	 */
	private Parcelable listState;
	private static final String LIST_STATE = "listState";
	
	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate; changing one drops that
	 * value across a restart.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String LAST_BAD_7_HTML = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);

		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		
		outState.putString(LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows; otherwise the
		// key is omitted and onCreate reads 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
				}
			}
		}
		
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		
		outState.putString(STATUS_TEXT, statusText);
	}


	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setActionBarTheme(actionBar, themeId);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!bound && !bindRequested) {
			bindRequested = true;
			
			Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START",
				null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Radio135433$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio135433$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio135433$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		refreshNowPlaying();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			if (!Radio135433_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		if (bound || bindRequested) {
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Clearing trackTitle makes the next refreshNowPlaying rewrite the title from the service;
		// seekBar is found again by resetProgress.
		trackTitle = null;
		seekBar = null;
		
		// The receiver that would hide the spinner is unregistered above, so it is hidden here.
		hideProgressAction();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	// Controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * The track-info fetch in progress and the item it is for; both are cleared when its result is
	 * posted, and the item is saved in the Bundle so onCreate can restore it.
	 */
	ItemInfoTask trackInfoTask;
	AudioItem trackInfoItem;
	
	/**
	 * Text for the track-info dialog, filled by setTrackInfo for streams and saved across
	 * restarts.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoTitle;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	private View trackInfoView;

	/**
	 * seekBar and timeCurrent are package-visible so the receivers can update them; either can be
	 * null, and both are looked up lazily.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView trackTitle;
	private ImageView backgroundImage;
	
	/**
	 * Set when a spinner is requested before refreshItem exists; onCreateOptionsMenu then shows
	 * it.
	 */
	private boolean progressWhenReady;
	private boolean needRefreshAction;
	/**
	 * True when the track arrays allow expansion, which switches the activity to the
	 * manager-driven load, save and refresh path.
	 */
	private boolean playlistExpandable;
	
	private CacheSyncTask3 syncTask;
	
	/**
	 * Mirror of the title text, kept even when the view is missing so it can be saved and compared
	 * with the no-track placeholder.
	 */
	String statusText;

	private MenuItem refreshItem;
	
	/**
	 * Checked once by updateList to decide on autoplay, then cleared.
	 */
	boolean pendingRestore;
	
	/**
	 * The timer is started and stopped by startBlink and stopBlink; progressRunnable is posted one
	 * second ahead by refreshNowPlaying while playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	Runnable progressRunnable = new ProgressRunnable(this);
	
	private void setTimeText(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}
	/**
	 * The title view is looked up only when the cached field is null, which onStop and playTrack
	 * force so that the next refreshNowPlaying rewrites the title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}
	
	boolean showingTrackInfo;
	
	/**
	 * volatile, so a value written on any thread is seen by isNewHtml.
	 */
	volatile String lastBadHtml;
	
	// Number of list rows that come before the first playlist item
	private int headerOffset;
	
	/**
	 * Clears the fetch state first, so onSaveInstanceState stops saving the item, then posts
	 * PlayItemRunnable with the item and info to the handler.
	 */
	private void postTrackInfo(AudioItem item, StreamInfo2 info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayItemRunnable(this, item, info));
		}
	}

	/**
	 * Prefers the service's now-playing text plus the current item's path, then the playlist's
	 * current item as describeItem renders it, then the theme label. Example: now playing Song
	 * with path a.mp3 gives the listening_to text for Song, a space, then a.mp3; a now-playing
	 * text equal to the no-track placeholder leaves only the path.
	 */
	private Intent buildShareIntent() {
		String shareMsg = "";
		if (audioService != null && audioService.hasTrack()) {
			String playing = audioService.getNowPlayingText();
			if (playing != null && playing.length() > 0) {
				if (!playing.equals(getString(R.string.no_track))) {
					shareMsg = getString(R.string.listening_to, playing);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasPath()) {
					if (shareMsg.length() > 0) {
						shareMsg += " ";
					}
					shareMsg += item.getPath();
				}
			}
		}
		else if (playlist != null) {
			// An index of -1 means no current item, so the text stays empty and the fallback
			// applies.
			if (playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				shareMsg = describeItem(item);
			}
		}
		
		if (shareMsg.length() == 0) {
			shareMsg = getString(R.string.listening_to, ActionBarHelper.getThemeLabel(this, themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		
		return shareIntent;
	}
	
	/**
	 * Only the three RingtoneManager types used by the context menu are valid; any other value
	 * throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}
	
	/**
	 * Shows the spinner on the refresh action, or records the request in progressWhenReady when
	 * the menu has not been built yet.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}
	/**
	 * Also cancels a deferred request, so a spinner asked for before the menu existed is not shown
	 * later.
	 */
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	
	/**
	 * Only while the service plays this list: sets the title if the cached view was cleared, shows
	 * the position or 0:00, schedules the next progress tick while playing and syncs the play and
	 * pause buttons.
	 */
	final void refreshNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 from the service is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(progressRunnable, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPause(audioService.isPlaying());
		}
	}
	
	/**
	 * Shows pause while playing and play otherwise, never both; playing also requires the service
	 * to be on this list, so a request to show pause for another list shows play.
	 */
	private void updatePlayPause(boolean keepPlaying) {
		boolean playing = keepPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * The playlist travels through the manager's static current-playlist slot, set before the
	 * service is started; the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.action.SAVE", null, this, Radio135433_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135433_playlist.json");
		

		Radio135433_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Hands the manager an expander-built playlist shell plus the track array ids and asks it to
	 * save once expanded; the spinner stays until the PLAYLIST_EXPANDED or ERROR_EXPANDING
	 * broadcast hides it. If no shell is built, the current list is redisplayed with a toast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio135433_PlaylistManager.class);
		
		Playlist expanded = new PlaylistExpander(this)
			.withKey("Radio135433/radio_playlist_241598_236164_135433")
			.withSource(PlaylistSource.AUTOMATIC)
			.withMode(getPlaylistMode())
			.withRepeatMode(RepeatMode.OFF)
			.withOwner(getClass().getName())
			.build();
		
		if (expanded != null) {
			Radio135433_PlaylistManager.setCurrentPlaylist(expanded);
			
			intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135433_track_files);
			intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135433_track_titles);
			intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135433_track_descriptions);
			intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135433_track_types);
			intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135433_playlist.json");
			intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showProgressAction();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	/**
	 * The activity's list decides first, then the service's mode, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Saves the first visible row and its pixel offset, plus the playlist state and index.
	 * Example: row 12 scrolled 30 px up stores listIndex 12 and listTop -30, which updateList
	 * passes back to setSelectionFromTop.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		int top = first == null ? 0 : first.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isRelatedTo(audioService.getPlaylist());
	}
	
	/**
	 * A missing telephony service counts as telephony; only PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Selects the index locally, then, if the adapter has an item there and the service exists,
	 * gives the service this list with autoplay off and starts playing that index.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.selectIndex(position);
		}
		
		AudioItem selected = (AudioItem)getListAdapter().getItem(position);
		if (selected != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoplay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(),
					null, Radio135433.this, audioService.getClass());
			
			intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", position);
			startService(intent);
			
			trackTitle = null;
			
			// The play intent doubles as the bind intent when no binding exists yet, and
			// bindRequested keeps onStart from binding again; when already bound the display is
			// refreshed at once.
			if (!bound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}
	
	/**
	 * A null path is never new; otherwise it is new unless it equals lastBadHtml.
	 */
	private boolean isNewHtml(String html) {
		boolean results = false;
		
		if (html != null) {
			results = !html.equals(lastBadHtml); 
		}
		
		return results;
	}
	
	// Entry points used by the receivers and helper classes of this activity
	
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}
	
	static void showList(Radio135433 radio, ListView list) {
		radio.updateList(list);
	}
	
	/**
	 * Fills the dialog fields for a live stream. With real info the title gets the current song
	 * after a blank line, for example Station, two line separators, then Song, and the shoutcast
	 * text lists status, current and unique listeners, peak, maximum and bitrate on separate
	 * lines; without info only the item title is used. Artist, album and year are always blanked.
	 */
	static void setTrackInfo(Radio135433 radio, AudioItem item, StreamInfo2 info) {
		// empty() is compared by identity, so only that exact instance counts as no info.
		if (info != null && info != StreamInfo2.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getCurrentSong().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + separator + separator + info.getCurrentSong();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
						? radio.getString(R.string.metadata_status_online)
						: radio.getString(R.string.metadata_status_offline))
				.append(separator)
				.append(radio.getString(R.string.metadata_current_listeners,
						Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
				.append(separator)
				.append(radio.getString(R.string.metadata_peak_listeners,
						Integer.valueOf(info.getPeakListeners())))
				.append(separator)
				.append(radio.getString(R.string.metadata_max_listeners,
						Integer.valueOf(info.getMaxListeners())))
				.append(separator)
				.append(radio.getString(R.string.metadata_bitrate,
						Integer.valueOf(info.getBitrate())))
				.toString();
		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}
	
	static boolean hasSeekBar() {
		return false;
	}
	
	/**
	 * True only with a bound cache service, a non-empty path and an existing file at its cache
	 * path.
	 */
	static boolean isCached(Radio135433 radio, String path) {
		return radio.cacheService != null && path != null && path.length() > 0
			&& new File(radio.cacheService.getCachePath(path)).exists();
	}
	
	static void deliverTrackInfo(Radio135433 radio, AudioItem item, StreamInfo2 info) {
		radio.postTrackInfo(item, info);
	}
	
	/**
	 * Moves the service onto newList while keeping its place. The receiver assigns radio.playlist
	 * before calling, so the isSame test asks whether the service already holds the new list; if
	 * not, an unrelated old list stops the method without touching the service.
	 */
	static void relinkPlaylist(Radio135433 radio, Playlist newList) {
		if (radio.audioService != null && newList != null) {
			Playlist oldList = radio.audioService.getPlaylist();
			if (oldList != null) {
				Playlist.prepare();
				
				if (!oldList.isSame(radio.playlist)) {
					if (!oldList.isRelatedTo(newList)) {
						return;
					}
					
					// The old index is kept only if it still points at the service's current item;
					// otherwise the item is searched in newList, by item and then by path, and
					// selectIndex runs only when newList.hasIndex accepts the result.
					int index = oldList.getCurrentIndex();
					if (index == -1
					||  !AudioItem.isSameTrack(oldList.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							index = newList.indexOf(item);
							if (index == -1) {
								index = newList.indexOf(item.getPath());
							}
						}
						else {
							index = -1;
						}
					}
					if (newList.hasIndex(index)) {
						newList.selectIndex(index);
					}
				}
				
				// The playback state is copied whenever the service had a list, including when it
				// already held newList.
				newList.setState(radio.audioService.getState());
			}
			
			radio.audioService.setPlaylist(newList);
			radio.audioService.reset();
		}
	}
	
	static void setPlaying(Radio135433 radio, boolean playing) {
		radio.updatePlayPause(playing);
	}
	
	static boolean hasTimeDisplay() {
		return true;
	}
	
	static boolean checkNewHtml(Radio135433 radio, String html) {
		return radio.isNewHtml(html);
	}
	
	static boolean showsNowPlayingText() {
		return true;
	}
	
	static int clearScrollY(Radio135433 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}
	
	static boolean usesAudioCache() {
		return false;
	}
	
	static AudioItem clearTrackInfoItem(Radio135433 radio) {
		radio.trackInfoItem = null;
		return null;
	}
	
	/**
	 * Fixed at OFF, so a playlist loaded or expanded by the manager starts with repeat off
	 * whatever REPEAT_MODE says.
	 */
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}
	
	static ItemInfoTask clearTrackInfoTask(Radio135433 radio) {
		radio.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Does nothing until timeCurrent has been found, since the time view is made visible together
	 * with the timer start.
	 */
	static void startBlink(Radio135433 radio) {
		if (radio.progressTimer != null && radio.timeCurrent != null) {
			radio.progressTimer.start();
			radio.timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	static void showTime(Radio135433 radio, String time) {
		radio.setTimeText(time);
	}
	
	/**
	 * Finds the seek bar lazily, zeroes it if present and always resets the time text.
	 */
	static void resetProgress(Radio135433 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}
	
	static void stopBlink(Radio135433 radio) {
		if (radio.progressTimer != null) {
			radio.progressTimer.stop();
		}
	}
	
	static void playFirstTrack(Radio135433 radio) {
		radio.playTrack(0);
	}
	
	/**
	 * Each clear helper resets one field and returns the cleared value.
	 */
	static boolean clearPendingRestore(Radio135433 radio) {
		radio.pendingRestore = false;
		return false;
	}
	
	static ItemLoadTask clearItemLoadTask(Radio135433 radio) {
		radio.itemLoadTask = null;
		return null;
	}
}
