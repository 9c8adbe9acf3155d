/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, reports each
 * outcome by broadcast and records the current phase in shared preferences so other components can
 * query it through the static is* helpers. A LOAD intent reads a cached playlist file and accepts
 * it only if its timestamp is within a maximum age. An EXPAND intent builds a full playlist from
 * string-array resources through PlaylistExpander and can chain into a save, and a SAVE intent
 * writes the playlist to a private file. The cache, expander and cancellation fields are shared
 * between the worker thread and main-thread callbacks, which is why they are volatile; CANCEL is
 * acted on in onStartCommand so it reaches work already running.
 */
package com.mivorio.dev86290.app230693;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3412_PlaylistManager extends IntentService {

	/**
	 * Set by a CANCEL intent on the main thread and read on the worker thread; nothing resets it,
	 * so once set, every later LOAD or EXPAND handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Cache of the load or save in progress, replaced at the start of each, held here so
	 * onStartCommand and onDestroy can mark it cancelled.
	 */
	private volatile PlaylistCache cache;
	/**
	 * Expander of the latest EXPAND, held here so a CANCEL can stop it mid-build; a LOAD also
	 * checks it for cancellation.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Last status passed to setStatus; error and not-loaded broadcasts copy its name into their
	 * STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns a playlist only when the cache loaded without error or cancellation and is young
	 * enough, otherwise null with status STALE, NOT_FOUND or ERROR_LOADING. With maxAge one day
	 * (86,400,000 ms) and a timestamp three hours old, age is 10,800,000, inside the limit, so the
	 * result is FRESH; a maxAge of zero or less skips the age check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		Playlist playlist = null;
		cache = new PlaylistCache();
		if (cache != null) {
			try {
				// Taken before loading so time spent reading the file does not count toward the
				// age.
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled() && cache.state != TaskState.ERROR) {
					long age = now - cache.timestamp;
					// Requiring age >= 0 makes a timestamp later than now count as stale.
					if (maxAgeInMillisecs <= 0 || (age >= 0 && age <= maxAgeInMillisecs)) {
						playlist = new Playlist(cache, this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (cache.state == TaskState.ERROR) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return (playlist);
	}

	/**
	 * Null or empty input, or an IOException from opening, writing, flushing or closing, sets
	 * abort, and the finally block turns that into ERROR_SAVING plus an error broadcast; on
	 * success status becomes SAVED and PLAYLIST_SAVED carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		DataOutputStream dataOutput = null;
		boolean abort = false;

		try {
			if (playlist == null || filename == null || "".equals(filename))
				abort = true;
			else {
				setStatus(PlaylistStatus.SAVING);
				cache = new PlaylistCache(playlist);
				
				try {
					if (cache != null) {
						// Moves RUNNING to DONE or ERROR; onDestroy leaves the state alone while
						// status is SAVING.
						cache.state = TaskState.RUNNING;
						try {
							// MODE_PRIVATE writes to the app's private files directory and
							// replaces any existing file of that name.
							dataOutput = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
							cache.write(dataOutput);
							cache.state = TaskState.DONE;
						}
						catch (IOException e) {
							cache.state = TaskState.ERROR;
							throw (e);
						}
						finally {
							// Runs even when write failed; an IOException from flush or close goes
							// to the outer catch and marks the save as failed.
							if (dataOutput != null) {
								try {
									dataOutput.flush();
									dataOutput.close();
								}
								catch (IOException e) {
									throw (e);
								}
							}
						}
						// Reached only after the write and the close both succeeded.
						setStatus(PlaylistStatus.SAVED);
						Intent intent = new Intent();
						intent.setAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_SAVED");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intent);
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					abort = true;
				}
			}
		}
		finally {
			if (abort == true) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Keeps the field and the stored STATUS string in step; commit() writes synchronously, so
	 * readStatus sees the new phase before the caller's next step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Callers set the failing status just before calling, so the STATUS extra names the failure;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so either check reports an
	 * expand as busy.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored value must be a PlaylistStatus name
	 * for valueOf to accept it.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return (status);
	}

	public Podcast3412_PlaylistManager() {
		// The simple class name is used as the name of the IntentService worker thread.
		super(Podcast3412_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A pending or running cache is marked cancelled unless a save is under way, so an interrupted
	 * save is not recorded as cancelled; a pending or running expander is cancelled too.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && cache != null) {
			if (cache.state == TaskState.PENDING || cache.state == TaskState.RUNNING)
				cache.state = TaskState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() == true || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean abort;
		Playlist playlist = null;

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				abort = false;
				String playlistFilename = intent.getStringExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME");
				// Without the extra, the maximum age defaults to one day.
				long maxAge = intent.getLongExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (playlistFilename == null || "".equals(playlistFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
				else {
					playlist = loadPlaylist(playlistFilename, maxAge);
					// Cancellation is checked after loading and wins over the result; it may come
					// from the flag, the cache, or an expander left by an earlier EXPAND.
					if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled()))
						abort = true;
					if (abort) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent intentLoaded = new Intent();
							intentLoaded.setAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							intentLoaded.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST", playlist);
							intentLoaded.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME", playlistFilename);
							sendBroadcast(intentLoaded);
						}
					}
					else {
						// The STATUS extra holds what loadPlaylist set, such as STALE or
						// NOT_FOUND, so receivers can tell why no playlist came back.
						Intent intentNotLoaded = new Intent();
						intentNotLoaded.setAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						intentNotLoaded.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.STATUS", status.name());
						intentNotLoaded.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME", playlistFilename);
						sendBroadcast(intentNotLoaded);
					}
				}
			}
			else if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = intent.getParcelableExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					boolean saveExpanded = false;
					// Captured before the playlist variable is replaced or cleared, so error
					// broadcasts can still name it.
					String playlistId = playlist.getId();
					int filesResId = intent.getIntExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFilename = intent.getStringExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME");
					// Saving needs SAVE_AFTER_EXPANDING true and a non-empty filename; a null
					// filename passes this test, and savePlaylist then ends in ERROR_SAVING.
					if (!"".equals(playlistFilename) && intent.getBooleanExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) == true)
						saveExpanded = true;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					}
					else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field before building so a CANCEL arriving mid-build
							// can reach it.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Options, shuffle, repeat and position are copied from the
								// incoming playlist, the tracks come from four parallel resource
								// arrays, and the built playlist replaces the incoming one.
								playlist = expander.setOptions(playlist.getOptions()).setShuffle(playlist.getShuffle())
										.setRepeat(playlist.getRepeat()).setCurrentPosition(playlist.getCurrentPosition())
										.setTracks(files, titles, descriptions, trackTypes).build();
							}
							else
								playlist = null;
						}
						else
							playlist = null;
					}
					else
						playlist = null;
					// Expander cancellation takes precedence over a built playlist.
					if (expander != null && expander.isCancelled() == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intentExpanded = new Intent();
							intentExpanded.setAction("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							intentExpanded.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST", playlist);
							intentExpanded.putExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentExpanded);
						}
						// The save follows the EXPANDED broadcast, so receivers get the expanded
						// playlist before any save result.
						if (saveExpanded) {
							savePlaylist(playlist, playlistFilename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again for valid input and ERROR_SAVING for a null
				// playlist or empty filename.
				setStatus(PlaylistStatus.SAVING);
				playlist = intent.getParcelableExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST");
				String playlistFilename = intent.getStringExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, playlistFilename);
			}
			else if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches a LOAD or EXPAND
	 * already running; the CANCEL is still passed to super, and onHandleIntent does nothing with
	 * it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (cache != null) {
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() without a start id stops the service whatever else is queued, which
				// leads to onDestroy.
				stopSelf();
			}
		}
		return (super.onStartCommand(intent, flags, startId));
	}
}
