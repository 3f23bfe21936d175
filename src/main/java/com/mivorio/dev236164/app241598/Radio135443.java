/*
 * Shows a fixed radio playlist in a list screen and drives a bound AudioService from it, through
 * direct calls and startService intents. It offers play, pause, stop, previous and next buttons, a
 * long-press menu for sharing, track info, ringtones and cache actions, and an options menu for
 * modes and refresh. The playlist is either built directly from resource arrays or, when
 * loadResourceTracks reports it expandable, loaded and expanded by Radio135443_PlaylistManager,
 * whose broadcasts come back through the playlist receiver. onStart binds the service and
 * registers three receivers, which write into this activity's package-visible fields such as
 * playlist, seekBar and statusText; onStop saves, unbinds and unregisters them. Shuffle and repeat
 * choices persist in a shared preferences file, and the list scroll position in the activity's own
 * preferences.
 */
package com.mivorio.dev236164.app241598;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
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

public class Radio135443 extends SherlockListActivity implements View.OnClickListener {

   /**
    * Dialog ids for showDialog: 2 shows the fetched track info and 3 shows a progress spinner
    * while it is fetched; id 0 is built by DialogFactory.
    */
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;

   private static ActionBarHelper2 styleHelper = new ActionBarHelper2();
   private static boolean enabled = true;

   /**
    * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.themeIdFor.
    */
   int themeId = -1;

   private View trackInfoView;
   private CacheRefreshTask3 cacheRefreshTask;
   private TextView titleView;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Background fetch of track info, started from onPrepareDialog, cancelled in onDestroy and
    * cleared by postTrackInfo.
    */
   TrackInfoTask trackInfoTask;
   /**
    * True when loadResourceTracks says the resource tracks need expanding by the playlist manager.
    * It switches on loading, saving and the refresh action, and it is kept across restarts.
    */
   private boolean playlistExpandable;
   /**
    * Item whose info is being fetched; it is saved as GettingTrackInfo, and a recreated screen
    * that finds it loads the playlist with a zero max age.
    */
   AudioItem pendingItem;
   private PlayerType playerType = PlayerType.STREAM;
   private Toast toast = null;
   /**
    * Null until the player connection supplies it and again after onDestroy; most callers check it
    * first.
    */
   AudioService audioService;
   /**
    * bindRequested stops onStart from binding twice before the connection reports back; onStop
    * unbinds when either flag is set and then clears both.
    */
   boolean serviceBound = false;
   private boolean bindRequested = false;

   /**
    * These flags gate the long-press entries and their actions. Nothing in this class sets the
    * first three, so besides track info only the share entry is added.
    */
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;
   
   /**
    * URL that differsFromLast compares with: a live item with this URL gets empty stream info
    * without a fetch. It is kept across restarts as LastBad7Html.
    */
   volatile String lastBadHtml;
   /**
    * True while track info is shown; onPrepareDialog fills the dialog only when it is set, and
    * onCreate loads the playlist with a zero max age when it was saved as true.
    */
   boolean showingTrackInfo;
   /**
    * Vertical scroll of the info dialog's scroll view, saved and restored across recreation.
    */
   int trackInfoScrollY;
   /**
    * While false, onCreateOptionsMenu removes the share action-provider item.
    */
   private boolean shareEnabled = false;
   
   private ImageView backgroundImage;
   
   boolean serviceFlag;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   boolean pendingStop = false;

   /**
    * Created with the activity, so posted runnables run on the activity's thread.
    */
   private final Handler handler = new Handler();
   /**
    * Keeps the refresh item in the options menu; it is set for expandable playlists.
    */
   private boolean needRefreshAction;
   /**
    * Refresh menu item, non-null only after onCreateOptionsMenu kept it; it is used to swap in a
    * spinner.
    */
   private MenuItem refreshItem;
   Playlist playlist;
   /**
    * Remembers a spinner request made while refreshItem was still null, so onCreateOptionsMenu can
    * apply it.
    */
   private boolean progressPending;
   /**
    * When set, the next populateList with a bound service may start track 0; onCreate clears it.
    */
   boolean restorePending;
   ItemLoadTask itemLoadTask;
   private Radio135443$PlaylistManagerReceiver playlistReceiver;
   AudioCacheService audioCacheService;
   SeekBar seekBar;
   TextView currentTimeView;
   private ServiceConnection playerConnection = new AltPlayerServiceConnection(this);
   private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
   ProgressTimer progressTimer = new ProgressTimer(new AltBlinkRunnable(this));
   Runnable progressRunnable = new AltProgressUpdateRunnable(this);
   private boolean retaining;
   private Radio135443$AudioServiceReceiver audioReceiver;
   private Radio135443$SetRingtoneReceiver ringtoneReceiver;
   /**
    * Added to list positions to get playlist indexes; nothing here assigns it, so positions and
    * indexes are equal.
    */
   private int listOffset;
   /**
    * List scroll state carried from onRestoreInstanceState to onResume.
    */
   private Parcelable listState;
   /**
    * Last text passed to setTrackTitle, kept even when there is no view; it is saved as StatusText
    * and compared with no_track by the service receiver.
    */
   String statusText;
   private int rotation = -1;

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();
         if (id == R.id.play) {
            if (null != audioService) {
               // The playlist is handed over and play() is called before the play intent is sent;
               // the intent carries the current index, or 0 without a playlist, and player type 3.
               audioService.setPlaylist(playlist);
               audioService.play();
               Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               i.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX",
                  playlist != null ? playlist.getCurrentIndex() : 0);
               i.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
               startService(i);
            }
         } else if (id == R.id.pause) {
            if (null != audioService) {
               Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(i);
            }
         } else if (id == R.id.stop) {
            if (null != audioService) {
               Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(i);
            }
         } else if (id == R.id.prev) {
            // When the service plays this playlist, the service moves the track. Otherwise only
            // the local cursor moves and the list is redrawn, so the next play starts from there.
            if (isPlayingThisPlaylist()) {
               Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(i);
            } else {
               if (playlist != null) {
                  playlist.previous();
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
               Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(i);
            } else {
               if (playlist != null) {
                  playlist.advance(AdvanceReason.MANUAL);
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle always lands on
            // one of the two modes.
            if (playlistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE,
                  getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL,
                  getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // The cycle follows the saved REPEAT_MODE, not the playlist: OFF goes to ONE_TRACK,
            // then to ALL_TRACKS, then back to OFF. A stored value that isn't a RepeatMode name
            // makes valueOf throw.
            switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
               MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
            case OFF:
               setRepeatMode(RepeatMode.ONE_TRACK,
                  getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               setRepeatMode(RepeatMode.ALL_TRACKS,
                  getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               setRepeatMode(RepeatMode.OFF,
                  getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Long-press actions keyed by group id. The item id carries the list position set in
    * onCreateContextMenu, so listOffset is added back to get the playlist index, and id -1 goes to
    * the superclass. Known groups report handled even when their permission flag is off, so
    * nothing else acts on them.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = false;
      int index = item.getItemId();
      if (index != -1) {
         index += listOffset;
         int groupId = item.getGroupId();
         switch (groupId) {
         case 1:
            if (ringtoneAllowed) {
               // Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, the codes typeName accepts.
               setRingtone(index, 1);
            }
            handled = true;
            break;
         case 2:
            if (notificationAllowed) {
               setRingtone(index, 2);
            }
            handled = true;
            break;
         case 3:
            if (alarmAllowed) {
               setRingtone(index, 4);
            }
            handled = true;
            break;
         case 4:
            {
               if (shareAllowed) {
                  Intent i = null;
                  if (playlist != null) {
                     AudioItem a = playlist.getItem(index);
                     if (a != null) {
                        String message = nowPlayingText(a);
                        // An item with no usable title or URL falls back to naming the app title.
                        if (message.length() == 0) {
                           message = getString(R.string.listening_to, ActionBarHelper.titleFor(this, themeId));
                        }
                        i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_TEXT, message);
                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (i != null) {
                     startActivity(i);
                  }
               }
            }
            handled = true;
            break;
         case 6:
            if (playlist != null) {
               AudioItem item1 = playlist.getItem(index);
               if (item1 != null) {
                  item1.getSource().isLive();
                  // This only records the item and opens the spinner dialog; onPrepareDialog
                  // starts the fetch.
                  pendingItem = item1;
                  showDialog(DIALOG_GETTING_TRACK_INFO);
               }
            }
            handled = true;
            break;
         case 11:
            if (playlist != null) {
               AudioItem item1 = playlist.getItem(index);
               // Live streams and non-downloadable items are skipped. A bound cache service is
               // called directly; otherwise a DOWNLOAD intent starts it with AUTOPLAY true, while
               // group 12 sends false.
               if (item1 != null && item1.isDownloadable() && !item1.getSource().isLive()) {
                  if (audioCacheService != null) {
                     audioCacheService.downloadItem(item1.getUrl(), false, true);
                  } else {
                     Intent itent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                     itent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item1.getUrl());
                     itent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
                     startService(itent);
                  }
               }
            }
            handled = true;
            break;
         case 12:
            if (playlist != null) {
               AudioItem item1 = playlist.getItem(index);
               if (item1 != null && item1.isDownloadable() && !item1.getSource().isLive()) {
                  if (audioCacheService != null) {
                     audioCacheService.downloadItem(item1.getUrl(), false, false);
                  } else {
                     Intent itent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                     itent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item1.getUrl());
                     itent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
                     startService(itent);
                  }
               }
            }
            handled = true;
            break;
         case 13:
            // Cancelling needs the bound cache service; without it the request is dropped.
            if (playlist != null && audioCacheService != null) {
               AudioItem item1 = playlist.getItem(index);
               if (item1 != null) {
                  audioCacheService.cancelDownload(item1.getUrl());
               }
            }
            handled = true;
            break;
         case 14:
            playIndex(index);
            handled = true;
            break;
         case 15:
            playIndex(index);
            handled = true;
            break;
         case 16:
            if (audioService != null) {
               // Pause acts only on the track the service is on in this same playlist, and play()
               // and setAutoStart(false) run before the pause intent is sent.
               boolean playingThisTrack = playlist != null
                  && playlist.isSamePlaylist(audioService.getPlaylist())
                  && playlist.isCurrentIndex(index);
               if (playingThisTrack) {
                  audioService.play();
                  audioService.setAutoStart(false);
                  Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(i);
               }
            }
            handled = true;
            break;
         case 17:
            // Same check as pause, ending with a stop intent.
            if (audioService != null) {
               boolean playingThisTrack = playlist != null
                  && playlist.isSamePlaylist(audioService.getPlaylist())
                  && playlist.isCurrentIndex(index);
               if (playingThisTrack) {
                  audioService.play();
                  audioService.setAutoStart(false);
                  Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(i);
               }
            }
            handled = true;
            break;
         case 18:
            // Resets the item's saved position to 0. For the service's current track the queue is
            // cleared as well. The list is redrawn only when something changed, which needs the
            // track to be current or the cache service to be bound.
            if (audioService != null && playlist != null) {
               boolean playingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                  && playlist.isCurrentIndex(index);
               boolean changed;
               if (playingThisTrack) {
                  audioService.play();
                  audioService.setAutoStart(false);
                  audioService.clearQueue();
                  if (audioCacheService != null) {
                     audioCacheService.setPosition(playlist.getItemPath(index), 0);
                  }
                  changed = true;
               } else {
                  if (audioCacheService != null) {
                     audioCacheService.setPosition(playlist.getItemPath(index), 0);
                     changed = true;
                  } else {
                     changed = false;
                  }
               }
               if (changed) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            handled = true;
            break;
         case 19:
            if (playlist != null) {
               AudioItem item1 = playlist.getItem(index);
               if (item1 != null) {
                  if (audioCacheService != null) {
                     audioCacheService.deleteCache(item1.getUrl());
                  } else {
                     Intent itent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                     itent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item1.getUrl());
                     startService(itent);
                  }
               }
            }
            handled = true;
            break;
         default:
            handled = super.onContextItemSelected(item);
            break;
         }
      } else {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);

      // The controls stub is replaced by the radio controls layout; -1 is View.NO_ID, so the
      // inflated root keeps the id from its own layout.
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(-1);
         View inflated = stub.inflate();
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
            if (trackTitleView != null) {
               try {
                  trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException ignored) {
               }
            }
         }
      }

      // Getting the buttons:
      if (playButton == null) {
         // The buttons are looked up after inflation because they live in the inflated controls.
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
         themeId = ActionBarHelper.themeIdFor(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.applyStyle(actionBar, false, styleHelper.resolve(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      ListView listView = getListView();

      registerForContextMenu(listView);

      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135443_background_image);
      }
      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null) {
         // ARGB 0x7f333333 is a roughly half-opaque dark grey laid over the background image.
         frosting.setBackgroundColor(0x7f333333);
      }

      boolean gettingTrackInfo = false;
      // Restores the fields written in onSaveInstanceState; a saved pendingItem means a track info
      // fetch was in progress.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         String s0 = "got mLastBad7Html: " + lastBadHtml;
         pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
         if (pendingItem != null) {
            gettingTrackInfo = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      restorePending = false;

      // When the playlist manager is idle, an expandable playlist is loaded from its saved file
      // with a max age of 0 while track info is shown or being fetched, else 24 h (86,400,000 ms).
      // Otherwise the playlist is built straight from the resource arrays and shown.
      if (!Radio135443_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.loadResourceTracks(this,
            R.array.Radio135443_track_types, R.array.Radio135443_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
         } else {
            playlist = new PlaylistBuilder(this)
               .setName("Radio135443/radio_playlist_241598_236164_135443")
               .setResources(this,
                  R.array.Radio135443_track_files, R.array.Radio135443_track_titles,
                  R.array.Radio135443_track_descriptions, R.array.Radio135443_track_types)
               .setSource(PlaylistSource.AUTOMATIC)
               .setMode(playlistMode())
               .setRepeat(RepeatMode.OFF)
               .setOwner(getClass().getName())
               .build();
            populateList(listView);
         }
      } else {
         // The manager is busy, so its broadcast will deliver the playlist. Only a fresh start
         // recomputes the expandable flag, and an expansion in progress keeps the spinner up.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.loadResourceTracks(this,
               R.array.Radio135443_track_types, R.array.Radio135443_track_files);
            needRefreshAction = playlistExpandable;
         }
         if (Radio135443_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // Volume keys adjust the music stream on this screen.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LifecycleHelper.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
      Tracker.trackActivity(this);

      // Remember the display rotation:
      Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (null != d) {
         rotation = d.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      // Entries are added only for an index inside the playlist. Each item id is the raw list
      // position, and onContextItemSelected adds listOffset again. The ringtone entry also needs a
      // phone radio.
      int index = info.position + listOffset;
      if (playlist != null && playlist.containsIndex(index)) {
         AudioItem a = playlist.getItem(index);
         if (a != null) {
            menu.setHeaderTitle(a.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (ringtoneAllowed && isTelephonyAvailable()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationAllowed) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmAllowed) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareAllowed) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
      case 0:
         dialog = DialogFactory.create(this);
         break;
      // The info layout is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
      // reach its child views.
      case DIALOG_TRACK_INFO:
         {
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new ClearFlagOnClick(this))
               .setOnCancelListener(new ClearFlagOnCancel(this))
               .create();
         }
         break;
      case DIALOG_GETTING_TRACK_INFO:
         {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelFetchOnCancel(this));
         }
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

      // Recording the share intent up front gives the provider this screen's current text.
      if (shareEnabled) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
            if (share != null) {
               share.setHistoryFileName("share_history.xml");
               Intent i = buildShareIntent();
               share.recordChosenIntent(i);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      
      inflater.inflate(R.menu.default_options_menu, menu);

      // A spinner requested before the menu existed is applied now that refreshItem is set.
      if (needRefreshAction) {
         refreshItem = menu.findItem(R.id.refresh);
         if (progressPending) {
            showRefreshProgress();
         }
      } else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      AudioService player = audioService;
      // Cancels a running fetch and drops the references to the service and to the background
      // bitmap, so this instance no longer holds them.
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      pendingItem = null;
      audioService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      int index = position + listOffset;
      // Negative indexes are ignored; a click plays the track at once.
      if (index >= 0) {
         playIndex(index);
      }
      super.onListItemClick(listView, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {
            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(i);
         }
         handled = true;
         break;
      case R.id.refresh:
         savePosition();
         expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         {
            Intent i = buildShareIntent();
            startActivity(i);
         }
         handled = true;
         break;
      // The shuffle choices leave handled false, so the item also reaches ActionBarHelper and the
      // superclass; the repeat choices count as handled only when there is a playlist.
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlaylistMode.SHUFFLE, null);
         break;
      case R.id.shuffle_mode_off:
         setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         break;
      case R.id.repeat_mode_off:
         if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
         }
         break;
      case R.id.goto_current_track:
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      }
      return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();
      // The list position and playback state are stored on each pause so populateList can restore
      // the scroll.
      savePosition();
      retaining = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Fills the info dialog from the trackInfo fields. The title falls back to
      // track_has_no_title. Artist, album, year, shoutcast and description each show their
      // heading, rule and text only when non-empty, and hide all three otherwise.
      if (id == DIALOG_TRACK_INFO) {
         if (showingTrackInfo) {
            if (trackInfoView != null) {
               TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (textView != null) {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                     textView.setText(trackInfoTitle);
                  } else {
                     textView.setText(getString(R.string.track_has_no_title));
                  }
               }
               View heading = trackInfoView.findViewById(R.id.artist_heading);
               View line = trackInfoView.findViewById(R.id.artist_line);
               textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
               if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (textView != null) {
                     textView.setText(trackInfoArtist);
                     textView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (textView != null) textView.setVisibility(View.GONE);
               }
               heading = trackInfoView.findViewById(R.id.album_heading);
               line = trackInfoView.findViewById(R.id.album_line);
               textView = (TextView)trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (textView != null) {
                     textView.setText(trackInfoAlbum);
                     textView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (textView != null) textView.setVisibility(View.GONE);
               }
               heading = trackInfoView.findViewById(R.id.year_heading);
               line = trackInfoView.findViewById(R.id.year_line);
               textView = (TextView)trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear != null && trackInfoYear.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (textView != null) {
                     textView.setText(trackInfoYear);
                     textView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (textView != null) textView.setVisibility(View.GONE);
               }
               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               line = trackInfoView.findViewById(R.id.shoutcast_line);
               textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (textView != null) {
                     textView.setText(trackInfoShoutcast);
                     textView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (textView != null) textView.setVisibility(View.GONE);
               }
               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);
               textView = (TextView)trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                  if (heading != null) heading.setVisibility(View.VISIBLE);
                  if (line != null) line.setVisibility(View.VISIBLE);
                  if (textView != null) {
                     textView.setText(trackInfoDescription);
                     textView.setVisibility(View.VISIBLE);
                     ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView != null) {
                        // Scrolling is posted so it runs after the view has taken the new text.
                        scrollView.post(new ScrollToPositionTask(this, scrollView));
                     }
                  }
               } else {
                  if (heading != null) heading.setVisibility(View.GONE);
                  if (line != null) line.setVisibility(View.GONE);
                  if (textView != null) textView.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == DIALOG_GETTING_TRACK_INFO) {
         AudioItem item = pendingItem;
         if (item != null) {
            // A live stream whose URL differs from lastBadHtml gets a StreamInfoTask; a matching
            // or null URL posts empty info at once.
            boolean isLive = item.getSource().isLive();
            if (isLive) {
               String url = item.getUrl();
               boolean differs = differsFromLast(url);
               if (differs) {
                  pendingItem = item;
                  TrackItemCallback callback = new TrackItemCallback(this, item);
                  StreamInfoTask infoTask = new StreamInfoTask(callback);
                  trackInfoTask = infoTask;
                  infoTask.execute(new String[] { url });
               } else {
                  postTrackInfo(item, StreamInfo2.empty());
               }
            } else {
               pendingItem = item;
               TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
               // Local items are opened from the assets, under the playlist folder when it isn't
               // empty: folder music and URL a.mp3 open music/a.mp3. If the open fails, the
               // pending fetch is cleared and the plain track info is posted instead.
               if (item.isLocal()) {
                  MetadataTask metadataTask = new MetadataTask(callback);
                  trackInfoTask = metadataTask;
                  try {
                     String path = item.getUrl();
                     String folder = playlist != null ? playlist.getFolder() : null;
                     if (folder != null && !"".equals(folder)) {
                        path = folder + "/" + path;
                     }
                     AssetFileDescriptor fd = getAssets().openFd(path);
                     metadataTask.execute(fd);
                  } catch (IOException e) {
                     e.printStackTrace();
                     trackInfoTask = null;
                     pendingItem = null;
                     if (handler != null) {
                        handler.post(new ShowTrackInfoTask(this, item));
                     }
                  }
               } else {
                  // Other items are fetched from their URL by StreamFetchTask.
                  StreamFetchTask fetchTask = new StreamFetchTask(callback);
                  trackInfoTask = fetchTask;
                  fetchTask.execute(new String[] { item.getUrl() });
               }
            }
         } else {
            // With no pending item there is nothing to fetch, so an error toast is posted.
            if (handler != null) {
               handler.post(new TrackInfoErrorToastTask(this));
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
      // Only expandable playlists resync here: after an expansion it runs again, after a save the
      // file is reloaded with a 24 h max age, and any other status does nothing.
      if (playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Radio135443_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(24 * 60 * 60 * 1000);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      listState = state.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The saved scroll is applied here and then cleared, so it is restored once, after onCreate
      // has filled the list.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      LifecycleHelper.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that a configuration change is under way; onPause resets it.
      retaining = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // The keys must match the reads in onCreate. The scroll offset is written only while track
      // info is shown and its scroll view is present; otherwise onCreate falls back to 0.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }
      outState.putString("LastBad7Html", lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo) {
         if (trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
               trackInfoScrollY = sv.getScrollY();
               outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", progressPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

      // The default play mode is read again on each start.
      playerType = PodcastPreferences.getDefaultPlayMode(this);

      // Binds once per start, with an intent that asks for player type 3. onStop clears both
      // flags, so the next start binds again.
      if (!serviceBound && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START",
            null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
         bindService(intent, playerConnection, BIND_AUTO_CREATE);
      }

      // Each receiver is registered once per start and is unregistered and nulled in onStop, which
      // keeps registrations and unregistrations paired.
      if (audioReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new Radio135443$AudioServiceReceiver(this);
         if (audioReceiver != null) {
            registerReceiver(audioReceiver, filter);
         }
      }

      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio135443$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter(
            "com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Radio135443$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }

      // Syncs title, time and buttons now if the service is already bound; otherwise this returns
      // without changes.
      refreshNowPlaying();
   }

   @Override
   protected void onStop() {
      super.onStop();

      // Saves the expandable playlist unless the manager is already saving or expanding it.
      if (playlistExpandable && !Radio135443_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylistFile();
      }
      if (cacheRefreshTask != null) {
         cacheRefreshTask.cancel(true);
         cacheRefreshTask = null;
      }
      // bindRequested covers a bind whose connection hasn't arrived yet, which still needs
      // unbinding.
      if (serviceBound || bindRequested) {
         unbindService(playerConnection);
         serviceBound = false;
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
      // The views are dropped so setTrackTitle and the service receiver look them up again after a
      // restart.
      titleView = null;
      seekBar = null;

      // Hide the refresh action item if it is showing:
      hideRefreshProgress();

      LifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService player = audioService;
   }

   /**
    * Builds text such as "Song (A, Jazz) u" from title "Song", artist "A", genre "Jazz" and url
    * "u", using only non-empty parts, and wraps non-empty text in listening_to. An item without a
    * title falls back to its url, or to empty text. A null item gives empty text.
    */
   private String nowPlayingText(AudioItem item) {
      String title = "";
      if (item != null) {
         title = item.getTitle();
         if (title != null && title.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String genre = item.getGenre();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasGenre = genre != null && genre.length() > 0;
            // The album joins the list too, after the artist and before the genre: title Song,
            // album B and genre Jazz with no artist give Song (B, Jazz).
            if (hasArtist || hasAlbum || hasGenre) {
               title = title + " (";
               if (hasArtist) {
                  title = title + artist;
                  if (hasAlbum) {
                     title = title + ", " + album;
                  }
                  if (hasGenre) {
                     title = title + ", " + genre;
                  }
               } else {
                  if (hasAlbum) {
                     title = title + album;
                     if (hasGenre) {
                        title = title + ", " + genre;
                     }
                  } else {
                     if (hasGenre) {
                        title = title + genre;
                     }
                  }
               }
               title = title + ")";
            }
            if (item.hasUrl()) {
               if (title.length() > 0) {
                  title = title + " ";
               }
               title = title + item.getUrl();
            }
         } else {
            String url = item.getUrl();
            if (url != null && url.length() > 0) {
               title = item.getUrl();
            } else {
               title = "";
            }
         }
      }
      return title.length() > 0 ? getString(R.string.listening_to, title) : "";
   }

   /**
    * Needs mounted external storage, a playlist and an in-range index. Live streams are refused,
    * and type 1 (ringtone) also needs a phone radio. The type must be 1, 2 or 4, or typeName
    * throws while building a refusal message.
    */
   private void setRingtone(int index, int type) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem a = playlist.containsIndex(index) ? playlist.getItem(index) : null;
            if (a != null) {
               boolean isLive = a.getSource().isLive();
               if (isLive) {
                  Toast.makeText(this,
                     getString(R.string.unable_to_set_live_stream, typeName(type)), Toast.LENGTH_LONG).show();
               } else {
                  if (!isTelephonyAvailable() && type == 1) {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  } else {
                     // The item, the playlist folder and the type go to SetRingtoneService.
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", a);
                     intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                     intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(intent);
                  }
               }
            } else { // a == null
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else { // playlist == null
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
            typeName(type)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load Radio135443_playlist.json with the given max age. The
    * playlist receiver adopts the result on PLAYLIST_LOADED and calls expandPlaylist on
    * PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeMilliseconds) {
      Intent i = new Intent("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.action.LOAD",
         null, this, Radio135443_PlaylistManager.class);
      i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
         "Radio135443_playlist.json");
      i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS",
         maxAgeMilliseconds);
      startService(i);
   }

   /**
    * Creates the adapter on first use and afterwards swaps in the current playlist. It then
    * scrolls to the row and offset that savePosition stored, defaulting to the top.
    */
   void populateList(ListView lv) {
      if (lv != null) {
         if (getListAdapter() == null) {
             setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135443));
         } else {
            PlaylistAdapter currentAdapter = (PlaylistAdapter) getListAdapter();
            if (currentAdapter != null) {
               currentAdapter.setPlaylist(playlist);
            }
         }

         SharedPreferences sp = getPreferences(MODE_PRIVATE);
         if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);
            int listTop = sp.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }

         // A pending restore starts track 0 when the service is preparing, or when it is paused on
         // a different playlist; the flag clears only once a playlist and a service are both
         // present.
         if (restorePending && playlist != null && audioService != null) {
            boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isPreparing() ||
               audioService.isPaused() && !samePlaylist) {
               playIndex(0);
            }
            restorePending = false;
         }
      }
   }

   // Fills the track info fields from the stream metadata
   void showStreamInfo(AudioItem item, StreamInfo2 info) {
      if (info != null && info != StreamInfo2.empty()) {
         // With metadata, the song goes on its own line after a blank line below the item title,
         // and the shoutcast text lists online or offline status, current and unique listeners,
         // peak, maximum and bitrate on separate lines. Without it only the item title is used.
         // Artist, album and year are blanked in every case, so their sections stay hidden.
         String newline = System.getProperty("line.separator");
         if (info.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
            .append(info.getServerStatus() != 0
               ? getString(R.string.metadata_status_online)
               : getString(R.string.metadata_status_offline))
            .append(newline)
            .append(getString(R.string.metadata_current_listeners,
               Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
            .append(newline)
            .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
            .append(newline)
            .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
            .append(newline)
            .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
            .toString();
      } else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * True only with a bound cache service, a non-empty URL and an existing file at the service's
    * cache path for it.
    */
   boolean isCached(String url) {
      return audioCacheService != null && url != null && url.length() > 0
         && new File(audioCacheService.getCachedFilePath(url)).exists();
   }

   /**
    * A null URL counts as not differing, so onPrepareDialog posts empty info instead of fetching.
    */
   boolean differsFromLast(String url) {
      return url != null && !url.equals(lastBadHtml);
   }

   /**
    * The fetch state is cleared before posting, so a state save after this point no longer records
    * the item as pending.
    */
   void postTrackInfo(AudioItem item, StreamInfo2 trackInfo) {
      trackInfoTask = null;
      pendingItem = null;
      if (handler != null) {
         handler.post(new AltPlayTrackRunnable(this, item, trackInfo));
      }
   }

   // Moves the service's current track to the matching item of the given playlist
   void syncServicePlaylist(Playlist newPlaylist) {
      // Does nothing without a service. If the service's playlist matches the screen's old
      // playlist, only its playback state is copied. If not, it must be the same playlist as
      // newPlaylist, or the method returns with nothing handed over. The service's index is kept
      // if it still points at its current item; otherwise that item is looked up in newPlaylist by
      // item and then by URL. An in-range result becomes newPlaylist's current index, so an item
      // found at 5 sets index 5. Then the service gets newPlaylist.
      if (audioService != null && newPlaylist != null) {
         Playlist current = audioService.getPlaylist();
         if (current != null) {
            Playlist.reset();
            if (!current.matches(playlist)) {
               if (!current.isSamePlaylist(newPlaylist)) {
                  return;
               }
               int currentIndex = current.getCurrentIndex();
               if (currentIndex == -1 || !AudioItem.isSameItem(
                  current.getItem(currentIndex), audioService.getCurrentItem())) {
                  AudioItem read = audioService.getCurrentItem();
                  if (read != null) {
                     currentIndex = newPlaylist.indexOf(read);
                     if (currentIndex == -1) {
                        currentIndex = newPlaylist.indexOf(read.getUrl());
                     }
                  } else {
                     currentIndex = -1;
                  }
               }
               if (newPlaylist.containsIndex(currentIndex)) {
                  newPlaylist.setCurrentIndex(currentIndex);
               }
            }
            newPlaylist.setPlaybackState(audioService.getPlaybackState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.play();
      }
   }

   void playIndex(int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }
      // The item is read from the list adapter, so the adapter must already be set. Playback is
      // started both through the service calls and through a play intent carrying TRACK_INDEX.
      AudioItem item = (AudioItem)getListAdapter().getItem(index);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.play();
            audioService.setAutoStart(false);
            Intent i = new Intent(audioService.getPlayAction(), null,
               this, audioService.getClass());
            i.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", index);
            startService(i);

            // Clearing titleView makes refreshNowPlaying take the title from the service again,
            // since it sets the title only when the view is unset.
            titleView = null;

            // Before the first connection the same play intent is used to bind; when already
            // bound, the screen refreshes at once.
            if (!serviceBound) {
               bindRequested = true;
               bindService(i, playerConnection, BIND_AUTO_CREATE);
            } else {
               refreshNowPlaying();
            }
         }
      }
   }

   private void setPlaylistMode(PlaylistMode mode, String message) {
      // Applies the mode to both the screen's and the service's playlist and stores it under
      // PLAYLIST_MODE. A null or empty message, as sent from the options menu, shows no toast.
      if (playlist != null) {
         playlist.setMode(mode);
      }
      Playlist p = audioService != null ? audioService.getPlaylist() : null;
      if (p != null) {
         p.setMode(mode);
      }

      SharedPreferences sp = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
         MODE_PRIVATE);
      if (sp != null) {
         SharedPreferences.Editor editor = sp.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();                  
         }
      }

      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   private void setRepeatMode(RepeatMode mode, String message) {
      // The REPEAT_MODE written here is what the repeat button reads to pick the next mode.
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeat(mode);
      }

      SharedPreferences sp = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
         MODE_PRIVATE);
      if (sp != null) {
         SharedPreferences.Editor editor = sp.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();                  
         }
      }

      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   void updatePlayPauseButtons(boolean playing) {
      // Exactly one of play and pause is shown: pause only when playing and the service holds this
      // playlist.
      boolean visible = playing && isPlayingThisPlaylist();
      if (playButton == null) {
        playButton = (ImageButton)findViewById(R.id.play);
     }
     if (playButton != null) {
        if (visible) {
           playButton.setVisibility(View.GONE);
        } else {
           playButton.setVisibility(View.VISIBLE);
        }
     }
     if (pauseButton == null) {
        pauseButton = (ImageButton)findViewById(R.id.pause);
     }
     if (pauseButton != null) {
        if (visible) {
           pauseButton.setVisibility(View.VISIBLE);
        } else {
           pauseButton.setVisibility(View.GONE);
        }
     }
   }

   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         // A single Toast is reused, so repeated toggles replace its text instead of queueing
         // several toasts.
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   private String typeName(int type) {
      String name;
      // Codes 1, 2 and 4 name the ringtone, notification and alarm sounds; any other code throws
      // IllegalArgumentException.
      switch (type) {
      case 1:
         name = getString(R.string.ringtone);
         break;
      case 2:
         name = getString(R.string.notification_sound);
         break;
      case 4:
         name = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }
      return name;
   }

   void setTimeText(String time) {
      // The view is looked up lazily because the controls may be absent; if it is absent, the text
      // is simply not shown.
      if (currentTimeView == null) {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(time);
      }
   }

   final void setTrackTitle(String title) {
      // statusText is set first so the title survives for saving even when the view isn't there.
      statusText = title;
      if (titleView == null) {
         titleView = (TextView)findViewById(R.id.track_title);
      }
      if (titleView != null) {
         titleView.setText(title);
      }
   }

   final void expandPlaylist() {
      Intent i = new Intent("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.action.EXPAND",
         null, getApplicationContext(), Radio135443_PlaylistManager.class);

      // A fresh playlist with only a name, source, mode, repeat off and owner becomes the
      // manager's current playlist. The EXPAND intent supplies the resource array ids and asks for
      // a save afterwards, and the PLAYLIST_EXPANDED broadcast then adopts the result.
      Playlist playlist = new PlaylistBuilder(this)
         .setName("Radio135443/radio_playlist_241598_236164_135443")
         .setSource(PlaylistSource.AUTOMATIC)
         .setMode(playlistMode())
         .setRepeat(RepeatMode.OFF)
         .setOwner(getClass().getName())
         .build();
      if (playlist != null) {
         Radio135443_PlaylistManager.setCurrentPlaylist(playlist);
         i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
            R.array.Radio135443_track_files);
         i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Radio135443_track_titles);
         i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Radio135443_track_descriptions);
         i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Radio135443_track_types);
         i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
            "Radio135443_playlist.json");
         i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(i);
         showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         populateList(getListView());
      }
   }

   final PlaylistMode playlistMode() {
      PlaylistMode mode = null; {
         // Takes the mode from the screen's playlist, then from the service, then falls back to
         // SEQUENTIAL; the saved PLAYLIST_MODE preference isn't consulted.
         if (mode == null) {
            if (playlist != null) {
               mode = playlist.getMode();
            } else {
               if (audioService != null) {
                  mode = audioService.getPlaylistMode();
               } else {
                  mode = PlaylistMode.SEQUENTIAL;
               }
            }
         }
      }
      return mode;
   }

   private void savePosition() {
      // Stores the first visible row and its pixel top, so row 12 scrolled 30 px up gives
      // listIndex 12 and listTop -30, which setSelectionFromTop restores. The playback state and
      // current track are added when a playlist exists.
      int listIndex = getListView().getFirstVisiblePosition();
      View top = getListView().getChildAt(0);
      int topOffset = top != null ? top.getTop() : 0;
      SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
      if (sp != null) {
         SharedPreferences.Editor editor = sp.edit();
         if (editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", topOffset);
            if (playlist != null) {
               editor.putString("playerState", playlist.getState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            } 
            editor.commit();                  
         }
      }
   }

   final boolean isPlayingThisPlaylist() {
      // False while the service is unbound or there is no playlist; the receivers use it to ignore
      // broadcasts about other playback.
      boolean isPlaying = audioService != null && playlist != null
         && playlist.isSamePlaylist(audioService.getPlaylist());
      return isPlaying;
   }

   private boolean isTelephonyAvailable() {
      boolean available = true;
      TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
      // Telephony counts as available unless the phone type is NONE, and also when no
      // TelephonyManager is returned.
      if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
         available = false;
      }
      return available;
   }

   private Intent buildShareIntent() {
      String message = "";
      // While the service is active, shares its title, unless it is empty or no_track, plus the
      // current item's URL; otherwise shares the playlist's current item through nowPlayingText.
      // With nothing to say, it names the app title.
      if (audioService != null && audioService.isActive()) {
         String trackTitle = audioService.getTrackTitle();
         if (trackTitle != null && trackTitle.length() > 0 &&
            !trackTitle.equals(getString(R.string.no_track))) {
            message = getString(R.string.listening_to, trackTitle);
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.hasUrl()) {
            if (message.length() > 0) {
               message = message + " ";
            }
            message = message + item.getUrl();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         AudioItem a = playlist.getCurrentItem();
         message = nowPlayingText(a);
      }
      if (message.length() == 0) {
         message = getString(R.string.listening_to, ActionBarHelper.titleFor(this, themeId));
      }
      Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("text/plain");
      i.putExtra(Intent.EXTRA_TEXT, message);
      return i;
   }
   
   private void showRefreshProgress () {
      // Without the menu item yet, the request is remembered in progressPending for
      // onCreateOptionsMenu.
      if (refreshItem != null) {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      } else {
         progressPending = true;
      }
   }
   
   final void hideRefreshProgress () {
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      // Also drops any pending request, so a later menu creation doesn't show the spinner.
      progressPending = false;
   }
   
   final void refreshNowPlaying() {
      // Acts only when the service plays this playlist; a position of -1 shows 0:00.
      if (audioService != null && isPlayingThisPlaylist()) {
         if (audioService.isActive()) {
            if (titleView == null) {
               setTrackTitle(audioService.getTrackTitle());
            }
            int position = audioService.getPosition();
            if (position != -1) {
               setTimeText(TimeFormatter.format(position));
            } else {
               setTimeText("0:00");
            }
            boolean playing = audioService.isPlaying();
            // setTimeText above has looked up currentTimeView, so the progress runnable can be
            // posted on it to run one second later while playing.
            if (playing && currentTimeView != null) {
               currentTimeView.postDelayed(progressRunnable, 1000);
            }
         } else { // !audioService.isActive()
            setTimeText("0:00");
         }
         updatePlayPauseButtons(audioService.isPlaying());
      }
   }
   
   final void savePlaylistFile() {
      Intent i = new Intent("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.action.SAVE",
         null, this, Radio135443_PlaylistManager.class);
      i.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
         "Radio135443_playlist.json");
      // The screen's playlist becomes the manager's current playlist before the SAVE request for
      // Radio135443_playlist.json is sent.
      Radio135443_PlaylistManager.setCurrentPlaylist(playlist);
      startService(i);
   }
}
