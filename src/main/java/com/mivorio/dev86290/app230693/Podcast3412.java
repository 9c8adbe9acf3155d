/*
 * Shows a podcast's episode list and lets the user play, stream, download, rewind, delete, share
 * or inspect tracks through buttons, a per-row context menu and the options menu. The activity
 * binds to AudioService and AudioCacheService in onStart and unbinds in onStop, and while started
 * it registers four broadcast receivers, each built with a reference back to this activity. The
 * playlist is either built here with PlaylistExpander or loaded, expanded and saved by the
 * Podcast3412_PlaylistManager service under PERSISTENT_FILENAME. Most playback commands go to
 * AudioService as startService intents, and the bound reference is used to read state and install
 * the playlist first. Track info is fetched asynchronously: a context-menu pick stores the item
 * and shows the progress dialog, and onPrepareDialog starts the matching task.
 */
package com.mivorio.dev86290.app230693;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class Podcast3412 extends SherlockListActivity implements View.OnClickListener {
    SeekBar progressBar;
    /**
     * Looked up lazily by setCurrentTimeText on first use rather than in onCreate.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    /**
     * -1 marks "not read yet"; onCreate replaces it with UiHelper's accent colour, and the colour
     * is then reused for the action bar and the app-name fallback text.
     */
    int accentColor = -1;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists so
     * onSaveInstanceState can store it and onCreate can put it back after recreation.
     */
    private String statusText;

	Playlist playlist;
	DataCache statusSource;
	/**
	 * Reloaded from PodcastPreferences on every onStart, so a change made in the preferences
	 * screen applies when the user returns.
	 */
	private PlayMode playerMode = PlayMode.STREAM; 
	/**
	 * One Toast is reused by setRepeatMode, so tapping the repeat control several times replaces
	 * the text instead of queueing one toast per tap.
	 */
	private Toast toast = null;
	AudioService audioService;
	/**
	 * Together with audioServiceConnecting this keeps bindAudioService from issuing a second bind
	 * while one is pending or established; onStop resets both after unbinding.
	 */
	boolean audioServiceConnected = false;
	boolean audioServiceConnecting = false;
	/**
	 * Read by onStart and cleared by onStop; audioCacheBound is set before bindService so a second
	 * onStart does not bind again while the first bind is outstanding.
	 */
	boolean audioCacheConnected;
	private boolean audioCacheBound = false;
	AudioCacheService audioCacheService;
	/**
	 * Feature switches: the ringtone, notification and alarm actions are off, per-row sharing is
	 * on, and the action-bar share provider is off, so onCreateOptionsMenu removes the share item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean highlightEnabled = false;
    /**
     * Held so onStop can cancel it; startCacheStateRefresh creates a new one each time it is
     * called.
     */
    CacheStateRefreshTask cacheStateRefreshTask;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause, which resets it.
     */
    private boolean retainingInstance;
    /**
     * Whether the playlist is expandable through the manager service; it decides between loading
     * or building the playlist in onCreate and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Set when a refresh spinner is requested before the refresh menu item exists;
     * onCreateOptionsMenu replays the spinner once the item is inflated.
     */
    private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved and restored with
	 * the instance state.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Created on the UI thread, so runnables posted here from onPrepareDialog run after that
	 * method has returned.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * Key under which setRepeatMode stores the RepeatMode name in the shared preferences file it
	 * opens.
	 */
	final static String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * File that the playlist manager loads from, saves to and expands into for this podcast.
	 */
	final static String PERSISTENT_FILENAME = "Podcast3412_playlist.json";
	final static String CACHE_FILENAME = "Podcast3412_cache.dat";
	
	/**
	 * Each connection object is given this activity so its callbacks can update the service fields
	 * declared above.
	 */
	private ServiceConnection audioServiceConnection = new PodcastAudioServiceConnection(this);
	
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);

	
	/**
	 * Each receiver field is null while unregistered; onStart creates and registers a receiver
	 * only when its field is null, and onStop unregisters and nulls it, so every start/stop pair
	 * registers each receiver once.
	 */
	private PodcastAudioCacheServiceReceiver audioCacheReceiver;
	
	private PodcastAudioServiceReceiver audioServiceReceiver;
	
	private PodcastSetRingtoneReceiver setRingtoneReceiver;

    private PodcastPlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Binding uses BIND_AUTO_CREATE, which creates the service if it is not running; the flags
	 * above make repeated calls from onStart harmless while a bind is pending or live. The
	 * player-type extra carries the same value the play button sends.
	 */
	final void bindAudioService() {
		if (!audioServiceConnected && !audioServiceConnecting) {
			audioServiceConnecting = true;
			Intent intent = new Intent("com.mivorio.dev86290.app230693.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// AdHelper is told about the back press before the default handling finishes the activity.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Dispatches the player controls by view id; a null view or an unknown id does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// The service is handed this playlist and told to apply it before the play intent
				// arrives, so play starts on this podcast's list at its current index, or index 0
				// when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getActionPlay(), null, this, AudioService.class);
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev86290.app230693.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", 2);
					this.startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast3412");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getActionPause(), null, this, AudioService.class);
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getActionStop(), null, this, AudioService.class);
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service already holds this playlist, skipping is delegated to it;
				// otherwise only the local cursor moves and the adapter is refreshed so the
				// highlighted row follows.
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getActionRewind(), null, this, AudioService.class);
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getActionSkip(), null, this, AudioService.class);
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(ChangeSource.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
			} else if (id == R.id.indicator_shuffle_box) {
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
				// cycle starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeat() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:	setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song."); break;
					case ONE_TRACK:	setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs."); break;
					case ALL_TRACKS:	setRepeatMode(RepeatMode.OFF, "Repeat is off."); break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist when present, then stores its enum name in
	 * a named preferences file (not the activity's own preferences) with a synchronous commit. The
	 * options-menu callers pass a null description, so only the on-screen control shows a toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String description) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev86290.app230693.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (description != null && description.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(description);
				toast.show();
			}
		}
	}
	
	/**
	 * The item id is the adapter position of the long-pressed row and the group id selects the
	 * action, matching how onCreateContextMenu adds its items. Example: group 17 on position 3
	 * with trackOffset 0 stops track 3. An item id of -1 or an unknown group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int trackIndex = trackOffset + itemId;
			result = true;
			int groupId = item.getGroupId();
			switch (groupId) {
				case 1:	// set as ringtone
					if (ringtoneEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:	// set as notification
					if (notificationEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:	// set as alarm
					if (alarmEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				// The share text comes from buildTrackDescription; an empty result falls back to
				// the "listening to" string followed by the app name.
				case 4:	// share
					if (shareEnabled) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								// Create the text message with a string
								String text = buildTrackDescription(audioItem);
								if (text.length() == 0) {
									String appName = UiHelper.getAppName(this, accentColor);
									text = getString(R.string.listening_to) + " " + appName;
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				case 6:	// track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
                            audioItem.getSourceType().isStream();
							// Show progress...
							pendingTrackInfoItem = audioItem; 
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				case 16: // pause
					{
						// Pause acts only when the service holds this playlist and the chosen row
						// is its current track; for any other row nothing is sent.
						if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.applyPlaylist();
							audioService.setPlayRequested(true);
							Intent intent = new Intent(audioService.getActionPause(), null, this, AudioService.class);
							startService(intent);
						}
					}
					break;
				case 17: // stop
					{
						if (audioService != null) {
							if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
								audioService.applyPlaylist();
								audioService.setPlayRequested(true);
								Intent intent = new Intent(audioService.getActionStop(), null, this, AudioService.class);
								startService(intent);
							}
						}
					}
					break;
				case 18:	// Rewind...
					{
						Playlist audioPlaylist = playlist;
						if (audioService != null && audioPlaylist != null) {
							boolean rewound = false;
							// For the track the service is on, the player seeks to 0 and the
							// cached resume position is cleared as well; for any other row only
							// the cached position is reset, which playTrackAt reads back as the
							// SEEK_TO extra. The list is redrawn only when something was rewound.
							if (audioPlaylist.isSamePlaylist(audioService.getPlaylist()) && audioPlaylist.isCurrentIndex(trackIndex)) {
								audioService.applyPlaylist();
								audioService.setPlayRequested(true);
								audioService.seekTo(0);
								if (audioCacheService != null) {
									audioCacheService.setPosition(audioPlaylist.getItemUri(trackIndex), 0);
								}
								rewound = true;
							} else if (audioCacheService != null) {
								audioCacheService.setPosition(audioPlaylist.getItemUri(trackIndex), 0);
								rewound = true;
							}
							if (rewound) {
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				case 13:	// Cancel download...
					{
						if (playlist != null && audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								// Cancelling needs the bound cache service; when it is not bound
								// this does nothing.
								audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					break;
				case 11:	// download and play...
					{
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							// Offered only for remote items that are not live streams. The bound
							// call and the fallback intent in this case and the next differ only
							// in the last startDownload argument and the AUTOPLAY extra; the
							// intent path starts the cache service when it is not bound.
							if (audioItem != null && audioItem.isRemote() && !audioItem.getSourceType().isStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
									intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.trackEvent("Podcast", "Play", "Podcast3412");
							}
						}
					}
					break;
				case 12:	// download file...
					{
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null && audioItem.isRemote() && !audioItem.getSourceType().isStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
									intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				// Stream and Play share playTrackAt; which one the menu offers depends on the
				// item's cache state.
				case 14:	// Stream
					playTrackAt(trackIndex);
					Analytics.trackEvent("Podcast", "Play", "Podcast3412");
					break;
				case 15:	// Play
					playTrackAt(trackIndex);
					Analytics.trackEvent("Podcast", "Play", "Podcast3412");
					break;
                case 19:    // Delete
					{
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								// With the cache service bound the file is deleted directly,
								// otherwise a DELETE intent starts the service to do it.
								if (audioCacheService != null) {
									audioCacheService.deleteFile(audioItem.getUri());
								} else {
									Intent intent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.DELETE", null, this, AudioCacheService.class);
									intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", audioItem.getUri());
									startService(intent);
								}
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
            }
		}
		else {
			result = super.onContextItemSelected(item); 
		}
		return result;
	}
	
	/**
	 * Makes the row current, installs the playlist in the service and sends a play intent with the
	 * index. When the cache service knows a resume position it is sent as SEEK_TO; for example
	 * getPosition returning 90000 adds SEEK_TO 90000, while -1 adds nothing and play starts from
	 * the beginning. Nothing is played when the adapter returns no item or the service is not
	 * bound.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setPlayRequested(true);
			Intent intent = new Intent(audioService.getActionPlay(), null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev86290.app230693.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null) {
				int fileSeekPos = audioCacheService.getPosition(audioItem.getUri());
				if (fileSeekPos >= 0) {
					intent.putExtra("com.mivorio.dev86290.app230693.extra.SEEK_TO", fileSeekPos);
				}
			}
			this.startService(intent);
			// Clearing the cached title view makes the next setTrackTitle look it up again.
			trackTitleView = null;
			// If the service is not yet bound, the same play intent is used to bind so later calls
			// can reach the running player.
			if (!audioServiceConnected) {
				audioServiceConnecting = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the path the cache
	 * service reports for it exists on disk.
	 */
	boolean isFileCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * Merges a newly loaded or expanded playlist into the service without losing the track being
	 * played. If the service holds a different object from the activity's playlist and a different
	 * playlist from the new one, it returns and the service keeps its list. Otherwise the play
	 * index carries over: the old index is kept if its item still matches the service's current
	 * item, else the new list is searched by item and then by URI. Example: the playing item was
	 * index 4 but moved to 6 after a refresh, so indexOf yields 6 and that becomes current.
	 */
	void attachPlaylistToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.isIdentical(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int oldPlayIndex = oldPlaylist.getCurrentIndex();
					if (oldPlayIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(oldPlayIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							oldPlayIndex = newPlaylist.indexOf(audioItem);
							if (oldPlayIndex == -1) {
								oldPlayIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							oldPlayIndex = -1;
						}
					}
					// A -1 or out-of-range index leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(oldPlayIndex)) {
						newPlaylist.setCurrentIndex(oldPlayIndex);
					}
				}
				// The play state is copied whenever the service had a playlist, even when the
				// index step was skipped because it was the activity's own playlist.
				newPlaylist.setPlayState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

        Analytics.initTracking(this);
        
		// Read only when still unset, so the colour is fetched once per instance.
		if (accentColor == -1) {
			accentColor = UiHelper.getAccentColor(this);
		}

        ActionBar ab = getSupportActionBar();
		if (ab != null) {
            UiHelper.setupActionBar(ab, false);
			UiHelper.applyAccentColor(ab, accentColor);
		}
		
		final ListView lv = getListView();
		registerForContextMenu(lv);
		
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// A translucent grey backdrop behind the list.
			view.setBackgroundColor(0x7f333333);
		}
		
		boolean startProgress = false;
		// Restores the track-info dialog state and refresh flags saved by onSaveInstanceState;
		// startProgress records that a fetch was pending or the info dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            startProgress = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts back the status line shown before recreation.
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// A new load is started only when the manager is neither loading nor saving, so recreation
		// during one of those does not start a second.
		if (!(Podcast3412_PlaylistManager.isLoading(this) || Podcast3412_PlaylistManager.isSaving(this))) {
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {
                needRefreshAction = true;
                // The load request carries a max age of 0 instead of one day when track-info state
                // was restored. The loaded playlist arrives later through playlistManagerReceiver,
                // so no adapter is set here.
                final long maxAge = showingTrackInfo || startProgress ? 0 : DateUtils.DAY_IN_MILLIS;
                Intent intent = new Intent("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.action.LOAD", null, this, Podcast3412_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME", PERSISTENT_FILENAME);
                intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // A non-expandable playlist is built synchronously and shown at once.
                playlist = new PlaylistExpander(this)
                    .setName("Podcast3412/podcast_playlist_230693_86290_3412")
                    .setContext(this)
                    .setSortMode(SortMode.MANUAL)
                    .setPlayOrder(getPlayOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivityName("com.mivorio.dev86290.app230693.Podcast3412_Episode")
                    .build();
                updateListView(lv);
            }
        } else {
			// On a fresh start while the manager is busy the flags are recomputed; on recreation
			// the restored values are kept.
			if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this);
            }
            
            // If an expansion is running the spinner is requested; showRefreshProgress defers it
            // when the menu item does not exist yet.
            if (Podcast3412_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
		
    	// Allow control over media volume with volume keys...
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdHelper.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        StartupHelper.onActivityCreated(this);
    }
  
    /**
     * Creates the adapter on the first call and later swaps the playlist and status source on the
     * existing one. The cache service may still be unbound on the first call, in which case a
     * later call supplies the status source. It then restores the scroll position that
     * saveListPosition wrote to the activity's preferences.
     */
    void updateListView(ListView lv) {
        if (lv != null) {
		    if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService));
            } else {
                PlaylistAdapter audioListAdapter = (PlaylistAdapter)getListAdapter();
				if (audioListAdapter != null) {
					audioListAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        audioListAdapter.setStatusSource(audioCacheService);
                    }
				}
            }
            
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                int index = sp.getInt("listIndex", 0);
                int top = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }
	
	/**
	 * Builds the menu for the long-pressed row; every item uses its action as the group id and the
	 * row position as the item id, which onContextItemSelected decodes. An invalid index leaves
	 * the menu with only a header, and while the cache service is unbound only the share item can
	 * be added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		String title = null;
        int pos = trackOffset + info.position;
		if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem selectedItem = playlist.getItem(pos);
			if (selectedItem != null) {
				title = selectedItem.getTitle();
				menu.setHeaderTitle(title);
			} else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // Separates files that still live online (remote, not local, not yet downloaded)
                // from local or downloaded ones, which get play controls based on the playlist
                // state.
                boolean haveOnlineFile = selectedItem != null
                        && selectedItem.isRemote()
                        && !selectedItem.isLocal()
                        && !audioCacheService.isDownloaded(selectedItem.getUri());

                if (haveOnlineFile) {
                    String uri = selectedItem.getUri();
                    CacheState cacheState = null;
                    if (audioCacheService != null) {
                        cacheState = audioCacheService.getState(uri);
                    }
                    // A null cache state counts as downloadable. Download-and-play is also hidden
                    // while the item is streaming, but plain download is still offered.
                    boolean canDownload = cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
                    if (canDownload) {
                    	if (audioCacheService.getState(selectedItem.getUri()) != CacheState.STREAMING) {
							menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play); // download on demand
						}
						menu.add(12, info.position, 0, R.string.podcast_context_menu_download);	// download
					}

                    uri = selectedItem.getUri();
                    final boolean isDownloading = audioCacheService != null && audioCacheService.getState(uri) == CacheState.DOWNLOADING;
                    
                    if (isDownloading) {
                        menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download); // Cancel download
                    }

                    uri = selectedItem.getUri();
                    cacheState = null;
                    if (audioCacheService != null) {
                        cacheState = audioCacheService.getState(uri);
                    }
                    // A queued item is not downloadable again but can still be streamed.
                    boolean canStream = cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
                    }

                    boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentFile = isCurrentPlaylist && playlist.isCurrentIndex(pos);
                    // Pause, stop and rewind for an online file follow the service's live state;
                    // for any other row, rewind appears only when the cache service holds a saved
                    // position greater than 0.
                    if (isCurrentFile && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                    }
                    if (   isCurrentFile
                        && (   audioService.isPlaying() 
                            || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
						}
                    } else if (audioCacheService.getPosition(selectedItem.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                } else {
					// For local or downloaded items the playlist's playback state is used.
					// Example: the current row is Paused, so Play and Stop are offered, and Rewind
					// too when the service position is above 0; Delete is added only for files the
					// cache reports as downloaded.
					boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentFile = isCurrentPlaylist && playlist.isCurrentIndex(pos);
					PlaybackState playState = playlist.getPlaybackState();
					if (!isCurrentFile || playState != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
					}
					if (isCurrentFile) {
						if (playState == PlaybackState.Playing || playState == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
						}
						if (playState != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(selectedItem.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}
					if (selectedItem != null && audioCacheService.isDownloaded(selectedItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                }
            }

			// Share is added last for every valid row while sharing is enabled.
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        
		// A running track-info fetch is cancelled and the pending item dropped, so no result is
		// handled for this destroyed instance.
		if (cancelHandle != null) {
			cancelHandle.cancel(true);
			cancelHandle = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;
        
		// Releases the frosting view's drawables along with the view reference.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Keys written here must match those read in onCreate and onRestoreInstanceState. The info
	 * dialog's scroll offset is read from the live view only while the dialog is showing;
	 * otherwise the last stored trackInfoScrollY is kept.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollY = scrollView.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
	}
	
	/**
	 * Set by onRestoreInstanceState and applied once in onResume, then cleared so later resumes do
	 * not jump back.
	 */
	private Parcelable listState;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored instead of applied here; onResume applies it after the list content has been set
		// up.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdHelper.resume(this);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
		
		// Writes the scroll position that updateListView restores later.
		saveListPosition();
		
		AdHelper.pause();
		AdHelper.stopRefresh();
		
		retainingInstance = false;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration-change retain happened; onPause resets the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
    @Override  
    protected void onStart() {  
        super.onStart();
	
		AdHelper.start();
        UiHelper.refreshActionBar(getSupportActionBar(), accentColor);
		
		// Both services are bound and all receivers registered here and released in onStop, so
		// broadcasts are handled only while the activity is started.
		playerMode = PodcastPreferences.getPlayMode(this);
		
		bindAudioService();
		if (!audioCacheConnected && !audioCacheBound) {
			audioCacheBound = true;
			Intent cacheServiceIntent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheServiceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Broadcasts about downloads, cache status changes, deletions, loads, cancellations and
		// errors from the cache service.
		if (audioCacheReceiver == null) {
			IntentFilter asIntentFilter = new IntentFilter("com.mivorio.dev86290.app230693.AudioCache.broadcast.DOWNLOADED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.STATUS_CHANGE");
            asIntentFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.ALREADY_IN_CACHE");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.DELETED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.LOADED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.CANCELLED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.ERROR");
			asIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new PodcastAudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, asIntentFilter);
			}
		}

		// Player state, now-playing text, position, track changes and errors from the audio
		// service.
		if (audioServiceReceiver == null) {
			IntentFilter asIntentFilter = new IntentFilter("com.mivorio.dev86290.app230693.broadcast.STATE_CHANGED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.broadcast.NOW_PLAYING_TEXT_CHANGED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.broadcast.POSITION_CHANGED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.broadcast.TRACK_CHANGED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.broadcast.ERROR");
			asIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new PodcastAudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, asIntentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter asIntentFilter = new IntentFilter(SetRingtoneService.ACTION_RINGTONE_SET);
			asIntentFilter.addAction(SetRingtoneService.ACTION_ERROR);
			asIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new PodcastSetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, asIntentFilter);
			}
		}

		// Results of the manager's load, save and expand requests reach the activity through this
		// receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter asIntentFilter = new IntentFilter("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_LOADED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_SAVED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			asIntentFilter.addAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.ERROR");
			asIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PodcastPlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, asIntentFilter);
			}
		}
        
		Analytics.startActivityTracking(this, "Podcast");
    }  
 
    @Override  
    protected void onStop() {  
        super.onStop();
		
		// An expandable playlist is saved when leaving the screen unless the manager is already
		// saving one.
		if (playlistExpandable && !Podcast3412_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (cacheStateRefreshTask != null) {
			cacheStateRefreshTask.cancel(true);
			cacheStateRefreshTask = null;
		}
		
		if (audioServiceConnected) {
			unbindService(audioServiceConnection);
			audioServiceConnected = false;
			audioServiceConnecting = false;
		}
		
		// The adapter's status source is cleared before the cache service is unbound, so the
		// adapter stops reading cache state from a service that is going away.
		PlaylistAdapter audioListAdapter = (PlaylistAdapter)getListAdapter();
		if (audioListAdapter != null) {
			audioListAdapter.setStatusSource(null);
		}
		
		if (audioCacheConnected) {
			unbindService(audioCacheConnection);
			audioCacheConnected = false;
			audioCacheBound = false;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Views are dropped so the lazy lookups find them again after the next start.
		trackTitleView = null;
		progressBar = null;
		
		hideRefreshProgress();
		AdHelper.stop();
		
		Analytics.stopActivityTracking(this);
    }
	
	/**
	 * Dialog ids 0, 2 and 3 must stay distinct because onCreateDialog and onPrepareDialog switch
	 * on them.
	 */
	final private int ABOUT_DIALOG_ID = 0;
    static final int DIALOG_TRACK_INFO = 2;
	
	/**
	 * With the managed-dialog API each dialog is created once per id and reused; its content is
	 * filled in onPrepareDialog every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
        switch (id) {
            case ABOUT_DIALOG_ID:
                result = AboutDialogHelper.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog, updateTrackInfoView and
                // onSaveInstanceState can reach the dialog's fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // Both OK and cancel clear the stored track info, so a later
                            // recreation does not reopen the dialog with stale values.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                                trackInfoTitle = null;
                                trackInfoAlbum = null;
                                trackInfoArtist = null;
                                trackInfoYear = null;
                                trackInfoShoutcast = null;
                                trackInfoDescription = null;
                                trackInfoScrollY = 0;
                            }
                        }
                    )
                    .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface di) {
                                showingTrackInfo = false;
                                trackInfoTitle = null;
                                trackInfoAlbum = null;
                                trackInfoArtist = null;
                                trackInfoYear = null;
                                trackInfoShoutcast = null;
                                trackInfoDescription = null;
                                trackInfoScrollY = 0;
                            }
                        }
                    )
                    .create();
                break;
            case DIALOG_GET_TRACK_INFO:
                result = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog)result;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the progress dialog stops the fetch and drops the pending
                            // item, so onSaveInstanceState no longer saves it.
                            if (cancelHandle != null) {
                                cancelHandle.cancel(true);
                                cancelHandle = null;
                            }
                            pendingTrackInfoItem = null;
                        }
                    }
                );
                break;
            default:
                result = super.onCreateDialog(id);
                break;
		}
		return result;
	}
	
    /**
     * Item whose info is being fetched; set before DIALOG_GET_TRACK_INFO is shown and saved across
     * recreation as a Parcelable.
     */
    AudioItem pendingTrackInfoItem;
    private View trackInfoView;
	/**
	 * The dialog flag and text fields are saved and restored by the instance-state methods;
	 * trackInfoScrollY restores the description's scroll offset.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/** Clears the track-info fields, as the track-info dialog's listeners do. */
	void clearTrackInfo() {
		showingTrackInfo = false;
		trackInfoTitle = null;
		trackInfoAlbum = null;
		trackInfoArtist = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
		trackInfoScrollY = 0;
	}

	/** The pending track-info fetch has ended. */
	void hideTrackInfoOverlay() {
		cancelHandle = null;
		pendingTrackInfoItem = null;
	}

	/** Fills an open track-info view from the fields; an empty line is hidden with its heading. */
	void updateTrackInfoView() {
		if (trackInfoView != null) {
			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.no_title));
			}
			showTrackInfoLine(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTrackInfoLine(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTrackInfoLine(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTrackInfoLine(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showTrackInfoLine(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
		}
	}

	/**
	 * Heading, divider line and text are hidden or shown together, and the text is set only when
	 * visible. Example: an empty artist string hides all three artist views.
	 */
	private void showTrackInfoLine(int headingId, int lineId, int textId, String text) {
		int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
		for (int id : new int[] { headingId, lineId, textId }) {
			View view = trackInfoView.findViewById(id);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
		TextView textView = (TextView)trackInfoView.findViewById(textId);
		if (textView != null && visibility == View.VISIBLE) {
			textView.setText(text);
		}
	}
	
	/**
	 * True whenever the service holds this playlist, whether it is playing, paused or stopped;
	 * false when the service or the playlist is null.
	 */
	final boolean isCurrentPlaylistPlaying() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share action provider is used only when enabled; otherwise the share item is removed
		// from the inflated menu.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
			    ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
			    actionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu);
		// The refresh item is remembered so showRefreshProgress can swap in the spinner; a spinner
		// requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * While the service is active the text is "listening to" plus the now-playing text, skipped
	 * when empty or equal to the no-track string, followed by the current item's URI. Example:
	 * "Episode 5" with URI u gives "<listening to> Episode 5 u". Otherwise the playlist's current
	 * item is described, and an empty result falls back to the app name.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String titleText = audioService.getNowPlayingText();
			if (   titleText != null && titleText.length() > 0
					&& !titleText.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to) + " " + titleText;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Create the text message with a string
			text = buildTrackDescription(playlist.getCurrentItem());
		}
		
		if (text.length() == 0) {
			String appName = UiHelper.getAppName(this, accentColor);
			text = getString(R.string.listening_to) + " " + appName;
		}
		// Create an Intent.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}
	
	/**
	 * Produces "<listening to> Title (Artist, Album, Date) URI", with the parenthesis present only
	 * when at least one of artist, album or date is non-empty. Example: title T, artist A, no
	 * album, a date gives "<listening to> T (A, <date>) <uri>". Without a title the result is
	 * "<listening to> <uri>", or empty when the URI is empty too.
	 */
	private String buildTrackDescription(AudioItem audioItem) {
		String result = "";
		if (audioItem != null) {
			// Create the text message with a string
			String listeningTo = getString(R.string.listening_to);
			String itemTitle = audioItem.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				result = listeningTo + " " + itemTitle;
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String yearString = audioItem.getDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = yearString != null && yearString.length() > 0;
				boolean hasArtistAlbum = hasArtist || hasAlbum || hasYear;
				if (hasArtistAlbum) {
					result = result + " (";
					if (hasArtist) {
						result = result + artist;
						if (hasAlbum) {
							result = result + ", " + album;
						}
						if (hasYear) {
							// The stored date string is parsed by DateParser and formatted as an
							// abbreviated date for the current locale.
							long timeInMilliseconds = DateParser.parse(yearString).getTime();
							String dateText = DateUtils.formatDateTime(this, timeInMilliseconds, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							result = result + ", " + dateText;
						}
					} else if (hasAlbum) {
						result = result + album;
						if (hasYear) {
							long timeInMilliseconds = DateParser.parse(yearString).getTime();
							String dateText = DateUtils.formatDateTime(this, timeInMilliseconds, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							result = result + ", " + dateText;
						}
					} else if (hasYear) {
						long timeInMilliseconds = DateParser.parse(yearString).getTime();
						String dateText = DateUtils.formatDateTime(this, timeInMilliseconds, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						result = result + dateText;
					}
					result = result + ")";
				}
				if (result.length() > 0) {
					result = result + " ";
				}
				result = result + audioItem.getUri();
			} else {
				String fileName = audioItem.getUri();
				if (fileName != null && fileName.length() > 0) {
					result = listeningTo + " " + audioItem.getUri();
				}
			}
		}
		return result;
	}
	
	/**
	 * If the menu item exists the spinner view is installed and the pending flag cleared;
	 * otherwise the request is recorded for onCreateOptionsMenu to apply.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * Clears both the spinner and any request still pending for the menu.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // "Go to current track" is shown only when the service holds this playlist and the
        // playlist has a current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean showGoTo = false;
            if (playlist != null && audioService != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showGoTo = true;
                    }
                }
            }
            item.setVisible(showGoTo);
        }
		
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Needs external storage mounted; live streams are refused with a toast naming the sound type.
	 * Otherwise the item, the playlist folder and the type go to SetRingtoneService, whose success
	 * or error broadcasts reach setRingtoneReceiver.
	 */
	private void setRingtone(int trackIndex, int ringtoneType) {
		// Check that external storage is available
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (audioItem != null) {
                    if (audioItem.getSourceType().isStream()) {
                        String text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else {
						Intent setRingtone = new Intent(this, SetRingtoneService.class);
						setRingtone.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, audioItem);
						setRingtone.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, playlist.getFolder());
						setRingtone.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, ringtoneType);
						startService(setRingtone);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Use string resource for message
			String text = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the ringtone, notification and alarm types map to a name; any other value throws
	 * IllegalArgumentException, and the callers here pass only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeText = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION:	typeText = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM:				typeText = getString(R.string.alarm_sound); break;
			case RingtoneManager.TYPE_RINGTONE:			typeText = getString(R.string.ringtone); break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeText;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The labelled block lets unknown ids skip straight to the common handling below; a
		// handled id sets result and short-circuits it.
		bswtch: {
			switch (item.getItemId()) {
				case R.id.refresh:
					// The position is saved first because updateListView restores the scroll from
					// those preferences once the list is rebuilt.
					saveListPosition();
					expandPlaylist();
					Analytics.trackEvent("Podcast", "Refresh", "Podcast3412");
					Analytics.trackTrackerEvent("Podcast", "Refresh", null);
					result = true;
                    break;
				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getActionStop(), null, this, AudioService.class);
						startService(intent);
					}
					result = true;
                    break;
				case R.id.preferences:
					Intent myIntent = new Intent(this, PodcastPreferences.class);
					startActivity(myIntent);
					result = true;
                    break;
				case R.id.share:
					startActivity(buildShareIntent());
					result = true;
					break;
				case R.id.repeat_mode_off:
					// Repeat items are handled only with a playlist; without one result stays
					// false and the item falls through to the common handler and the superclass.
					if (playlist != null) {
						setRepeatMode(RepeatMode.OFF, null);
						result = true;
					}
                    break;
				case R.id.repeat_mode_single:
					if (playlist != null) {
						setRepeatMode(RepeatMode.ONE_TRACK, null);
						result = true;
					}
                    break;
				case R.id.repeat_mode_all:
					if (playlist != null) {
						setRepeatMode(RepeatMode.ALL_TRACKS, null);
						result = true;
					}
                    break;
				// The shuffle items leave result false, so they reach the common handler and the
				// superclass.
				case R.id.shuffle_mode_off:
                    break;
				case R.id.shuffle_mode_on:
                    break;
				case R.id.goto_current_track:
                    if (playlist != null && audioService != null) {
						boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						int currentTrack = playlist.getCurrentIndex();
                        if (isSamePlaylist && currentTrack != -1) {
                            // Opens the episode screen for the service's current track with
                            // CLEAR_TOP, passing the same extras as a list-row click.
                            Intent newIntent = new Intent(this, Podcast3412_Episode.class);
							newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent.putExtra("TRACK_INDEX", currentTrack);
                            newIntent.putExtra("PLAYLIST", playlist);
                            startActivity(newIntent);
                        } else {
                            Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                    result = true;
					break;
				default:
					break bswtch;
            }
        }
        if (   result 
            || UiHelper.handleCommonMenuItem(this, item) 
            || super.onOptionsItemSelected(item)) {
            result = true;
        }
        return result;
    }
	
    static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * The running track-info task; cancelled by the progress dialog and by onDestroy, and cleared
     * by hideTrackInfoOverlay when the fetch ends.
     */
    CancellableFuture cancelHandle;
    
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the info dialog from the stored fields each time it is shown, including after
		// recreation restored them.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the description text has been
							// laid out; an offset of 0 needs no scroll.
							scrollView.post(
								new Runnable() {
									@Override
									public void run() {
										if (trackInfoScrollY != 0) {
											scrollView.scrollTo(0, trackInfoScrollY);
										}
									}
								}
							);
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
            
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Picks the fetch by source: streams use StreamInfoTask, bundled assets use
            // MetadataTask on an asset file descriptor, and other files use FileInfoTask, each
            // with a callback given this activity and the item. Because the dialog is prepared
            // again after recreation with the restored item, the fetch is started again then.
            if (pendingTrackInfoItem != null) {
                final AudioItem item = pendingTrackInfoItem;
                if (item.getSourceType().isStream()) {
                    pendingTrackInfoItem = item;
                    final StreamInfoCallback callback = new StreamInfoCallback(this, item);
                    final StreamInfoTask task = new StreamInfoTask(callback);
                    cancelHandle = task;
                    String fileUri = item.getUri();
                    task.execute(fileUri);
                } else {
                    pendingTrackInfoItem = item;
                    final TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        final MetadataTask task = new MetadataTask(callback);
                        cancelHandle = task;
                        try {
                            String fileUri = item.getUri();
                            String audioDirectory = playlist.getFolder();
                            // Asset paths are prefixed with the playlist folder when it is
                            // non-empty; for example folder "audio" and URI "ep1.mp3" open
                            // "audio/ep1.mp3".
                            if (audioDirectory != null && !"".equals(audioDirectory)) {
                               fileUri = audioDirectory + "/" + fileUri;   
                            }
                            task.execute(getAssets().openFd(fileUri));
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened the fetch state is cleared and the
                            // error runnable is posted to run after this method returns.
                            ex.printStackTrace();
                            cancelHandle = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        final FileInfoTask task = new FileInfoTask(callback);
                        cancelHandle = task;
                        String fileUri = item.getUri();
                        task.execute(fileUri);
                    }
                }
            } else {
                // With no pending item a toast runnable is posted and the failure is recorded as
                // an analytics event.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoToastRunnable(this));
                }
                Analytics.trackTrackerEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == ABOUT_DIALOG_ID) {
            AboutDialogHelper.updateAnalyticsNotice(dialog);
        }
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The playlist index is trackOffset plus the adapter position; CLEAR_TOP reuses an
        // existing episode activity in the task.
        int newIndex = trackOffset + position;
        if (newIndex >= 0) {
            Intent newIntent = new Intent(this, Podcast3412_Episode.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtra("TRACK_INDEX", newIndex);
            newIntent.putExtra("PLAYLIST", playlist);
            startActivity(newIntent);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Added to adapter positions by the click and context-menu handlers to form the playlist
     * index.
     */
    private int trackOffset;

    /**
     * Asks the manager service to write the current playlist to PERSISTENT_FILENAME; completion is
     * reported through playlistManagerReceiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.action.SAVE", null, this, Podcast3412_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME", PERSISTENT_FILENAME);
        intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Builds a fresh playlist and sends it with the track resource arrays for the manager to
     * expand and then save. The local variable hides the field, so the shown list stays unchanged
     * until the manager's broadcast arrives; the spinner runs until hideRefreshProgress.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.action.EXPAND", null, this, Podcast3412_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = 
            expander.setName("Podcast3412/podcast_playlist_230693_86290_3412")
			.setSortMode(SortMode.MANUAL)
            .setPlayOrder(getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
            .setDetailActivityName("com.mivorio.dev86290.app230693.Podcast3412_Episode")
            .build();
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3412_track_files);
            intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3412_track_titles);
            intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3412_track_descriptions);
            intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3412_track_types);
            intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME", PERSISTENT_FILENAME);
            intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            // If nothing was built the user is told and the current list is redisplayed at its
            // saved position.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
	}
	
	/**
	 * The constant is non-null, so the result is SEQUENTIAL; the playlist, service and default
	 * fallback is consulted only when that constant is null.
	 */
	final PlayOrder getPlayOrder() {
        final PlayOrder playOrder = PlayOrder.SEQUENTIAL;
        PlayOrder result = playOrder;
        if (playOrder == null) {
            if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
        }
        return result;
    }

	/**
	 * Stores the first visible row and its top offset in pixels, negative when partly scrolled
	 * off. Example: row 12 scrolled 30 px up gives listIndex 12 and listTop -30, which
	 * setSelectionFromTop restores. The playlist's playback state and current index are saved with
	 * it.
	 */
	private void saveListPosition() {
        int lvIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int lvTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", lvIndex);
                editor.putInt("listTop", lvTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

	/**
	 * If the layout has no time view the text is silently dropped.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * The task is stored so onStop can cancel it when the activity stops.
	 */
	void startCacheStateRefresh() {
		cacheStateRefreshTask = new CacheStateRefreshTask(this);
		if (cacheStateRefreshTask != null) {
			cacheStateRefreshTask.execute();
		}
	}
	
	/**
	 * The text is recorded before the view lookup, so it is kept for instance state even when no
	 * title view exists.
	 */
	void setTrackTitle(String text) {
        statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
}
