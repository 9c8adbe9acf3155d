/*
 * Shows one episode from a parcelled Playlist and lets the user play, pause, stream, download,
 * cancel, delete or rewind it. onStart reads the playlist and track, binds AudioService and
 * AudioCacheService, and registers the three Episode*Receiver classes. Those receivers call back
 * into package-private fields and methods here. onStop saves the cache, unbinds and unregisters,
 * so audioService and cacheService are null outside the started state and every user of them
 * checks for null. showTrack renders the item at trackIndex; playTrack chooses between playing
 * directly, playing from the cache, streaming and starting a download. Menu visibility is kept
 * both by updateOptionsMenu for live changes and by onPrepareOptionsMenu when the menu is rebuilt.
 */
package com.mivorio.dev86290.app230693;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast3412_Episode extends SherlockActivity {

    /**
     * Menu item references captured in onCreateOptionsMenu; they are null until the menu is first
     * inflated, so updateGotoItem and updateOptionsMenu check them before use.
     */
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    // Views cached from findViewById calls
    ProgressBar downloadProgress;
    /**
     * Cleared in onStop and found again by getSeekBar, resetProgress or refreshProgress;
     * refreshProgress always looks it up afresh.
     */
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;

    // Custom background views
    private ImageView backgroundFrosting;

    // Playback controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Created once in the constructor and passed to both bindService and unbindService, so
     * unbinding refers to the same connection that was bound.
     */
    private ServiceConnection audioConnection;
    /**
     * Read by startPlaybackService and onStop to decide between binding and unbinding.
     */
    boolean audioBound;
    /**
     * Set when a bind is requested; onStart binds only when neither audioBound nor audioBinding is
     * set, and onStop clears both.
     */
    private boolean audioBinding;
    private EpisodeAudioServiceReceiver audioReceiver;
    /**
     * Non-null only while bound; each use here checks it for null first.
     */
    AudioService audioService;

    private EpisodeFileDownloaderReceiver downloadReceiver;

    private ServiceConnection cacheConnection;
    /**
     * Same bind bookkeeping as the audio flags, for AudioCacheService.
     */
    boolean cacheBound;
    private boolean cacheBinding;
    private EpisodeAudioCacheServiceReceiver cacheReceiver;
    AudioCacheService cacheService;

    boolean trackingTouch;

    /**
     * Position of this screen's parent in the activity_classes array, -1 when not found; used for
     * the action-bar title and analytics labels.
     */
    int activityIndex = -1;
    /**
     * Comes from the "PLAYLIST" intent extra; when it is null there is nothing to show, and
     * getCurrentUri returns an empty string.
     */
    Playlist playlist;
    /**
     * -1 means no track is shown; it survives recreation under the "Track" key of the saved state.
     */
    int trackIndex = -1;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of filling it.
     */
    private boolean showShare = false;
    /**
     * Starts as STREAM and is replaced from the preferences in each onStart; the Play context item
     * passes it to playTrack.
     */
    PlayMode playbackMode = PlayMode.STREAM;
    /**
     * Receivers post delayed work to it, such as the 4.5-second status update after a deletion.
     */
    final Handler handler = new Handler();
    /**
     * Created once; updateControls swaps them on the buttons container so a tap anywhere there
     * does the opposite of the current state.
     */
    private PlayEpisodeClickListener playClickListener = new PlayEpisodeClickListener(this, (byte) 0);
    private PauseClickListener pauseClickListener = new PauseClickListener(this, (byte) 0);
    
    /**
     * Repeating task around a BlinkRunnable. startBlinking runs it only in the paused
     * state, and every other playback state stops it.
     */
    private RepeatingTask blinkTask;

    /** Whether BlinkRunnable's next run shows the current-time label; each run flips it. */
    boolean showOnNextBlink;

    /**
     * Connections and the blink task are made once per instance and reused across every onStart
     * and onStop cycle.
     */
    public Podcast3412_Episode() {
        super();
        audioConnection = new PlaybackServiceConnection(this);
        cacheConnection = new CacheServiceConnection(this);
        blinkTask = new RepeatingTask(new BlinkRunnable(this));
    }

    //----------------------------------------------
    // Package-private helper methods
    //----------------------------------------------

    final SeekBar getSeekBar() {
        // Lazily caches the view; returns null when the layout has no seek bar, so callers check
        // before use.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * The cache's state takes priority over the given default. Example: a cache answer of
     * DOWNLOADED returns DOWNLOADED; an unbound cache or an answer of NONE returns defaultState.
     */
    final CacheState resolveState(String fromUri, CacheState defaultState) {
        CacheState state = CacheState.NONE;
        if (cacheService != null) {
            state = cacheService.getState(fromUri);
        }
        return state != CacheState.NONE ? state : defaultState;
    }

    /**
     * Makes index the shown track and renders it. If there is no playlist, or it has no item at
     * that index, nothing changes, including trackIndex.
     */
    void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                // Set first, because getCurrentUri, refreshStatus and the control updates below
                // all read trackIndex.
                trackIndex = index;
                String text = item.getTitle();

                // Prepare date text
                String dateString = "";
                if (item.getDate() != null && item.getDate().length() > 0) {
                    // A parsable date becomes an abbreviated span relative to now with minute
                    // resolution; an unparsable one is shown as its raw text.
                    Date itemDate = DateParser.parse(item.getDate());
                    Date today = new Date();
                    if (itemDate != null) {
                        dateString = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        dateString = item.getDate();
                    }
                }

                TextView titleText = (TextView)findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(text);
                }

                TextView trackView = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The string gets a 1-based position: index 0 of a 12-item playlist passes 1
                    // and 12.
                    String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.getSize());
                    if (trackView != null) {
                        trackView.setText(trackText);
                        trackView.setVisibility(View.VISIBLE);
                    }
                } else if (trackView != null) {
                    trackView.setVisibility(View.GONE);
                }

                // Set date
                TextView dateView = (TextView)findViewById(R.id.date_text);
                if (dateString != null && dateString.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(dateString);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else if (dateView != null) {
                    // No date
                    dateView.setVisibility(View.GONE);
                }

                // Set description
                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if (descriptionText != null) {
                    String descText = item.getDescription();
                    if (descText != null) {
                        descriptionText.setText(descText);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }

                // Set artist
                TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistNameText = (TextView)findViewById(R.id.artist_text);
                // artistText is the empty literal here, so the else branch runs and the artist
                // heading, line and name are always hidden.
                String artistText = "";
                if (artistText.length() > 0) {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistNameText != null) {
                        artistNameText.setText(artistText);
                        artistNameText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistNameText != null) {
                        artistNameText.setVisibility(View.GONE);
                    }
                }

                // Refresh status
                refreshStatus(item.getUri());

                // Set initial total length if item has duration
                if (item.getDuration() > 0) {
                    // getDuration is in seconds and the seek bar works in thousandths: 1800 s
                    // gives max 1,800,000. ProgressBar clamps progress to max, which is why the
                    // saved position is restored only after this.
                    setTotalTime(TimeFormat.formatSeconds(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // The saved playback position, once the seek bar has the item's length
                restoreSavedPosition(item.getUri());

                // Update titlebar menu
                updateGotoItem();
                updateOptionsMenu();

                // Update controls
                if (audioService != null) {
                    // The buttons follow the service's isPlaying even when the service is playing
                    // a different track.
                    updateControls(audioService.isPlaying());

                    // Same state handling as the STATE_CHANGED branch of EpisodeAudioServiceReceiver, so
                    // a track picked while audio runs shows its status at once. The blinking runs
                    // only while paused.
                    PlaybackState state = audioService.getState();
                    if (state == PlaybackState.Playing) {
                        // Playback in progress
                        refreshProgress();
                        stopBlinking();
                        showStatus(resolveState(getCurrentUri(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        // Playback paused
                        startBlinking();
                        showStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        // Playback stopped
                        resetProgress();
                        stopBlinking();
                        showStatus(resolveState(getCurrentUri(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        // Preparing to play item
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem current = playlist.getItem(trackIndex);
                            if (current != null && current.isCacheable()) {
                                if (cacheService != null && cacheService.isDownloaded(current.getUri())) {
                                    // Already cached
                                } else {
                                    // Not cached: show buffering
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                // Track item display
                Analytics.trackEvent("Podcast (" + NavigationHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", text);
            }
        }
    }

    /**
     * The service is started before it is bound, so it keeps running after onStop unbinds. A
     * second bind is requested only while audioBound is false; otherwise the seek bar is
     * resynchronised.
     */
    void startPlaybackService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            // If already connected, refresh progress
            refreshProgress();
        }
    }

    /**
     * Items whose id is already present are not added again, so no id ever appears twice in the
     * menu.
     */
    private static void addContextItem(ContextMenu menu, int id, final int titleRes) {
        if (menu.findItem(id) == null) {
            menu.add(ContextMenu.NONE, id, ContextMenu.NONE, titleRes);
        }
    }

    /**
     * STOPPED and READY clear the status line; every other state shows its display name. The text
     * view is looked up lazily and cached until onStop clears it.
     */
    void showStatus(CacheState state) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getDisplayName(this));
            }
        }
    }
    
    /**
     * Plays the shown track. An invalid index or missing playlist does nothing. Stream-only or
     * local items play directly. Cacheable items play from the cache when downloaded; otherwise
     * STREAM mode streams them and any other mode starts a download. Each branch that plays passes
     * the current seek bar value as SEEK_TO and stores it in the cache.
     */
    void playTrack(PlayMode playMode) {

        if (playlist != null && playlist.isValidIndex(trackIndex)) {

            // The service gets this playlist, is reset and is marked active before any PLAY intent
            // is sent.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setActive(true);
            }
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                // These items bypass the cache checks, so they play even when cacheService is
                // unbound.
                if (audioItem.isStreamOnly() || audioItem.isLocal()) {
                    // Play directly, without the cache
                    final int playerType = 2;
                    Intent startIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.PLAY", null, this, AudioService.class);
                    startIntent.putExtra("com.mivorio.dev86290.app230693.extra.TRACK_INDEX", trackIndex);
                    startIntent.putExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", playerType);
                    // Remember start position
                    int seekTime = getSeekProgress();
                    startIntent.putExtra("com.mivorio.dev86290.app230693.extra.SEEK_TO", seekTime);
                    if (cacheService != null) {
                        cacheService.setPosition(audioItem.getUri(), seekTime);
                    }
                    showStatus(CacheState.PLAYING);
                    startPlaybackService(startIntent);
                } else if (!audioItem.isUnsupported() && audioItem.isCacheable()) {
                    if (cacheService != null) {
                        // Check if file is already offline
                        if (cacheService.isDownloaded(audioItem.getUri())) {
                            // File already downloaded - play
                            final int playerType = 2;
                            Intent startIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.PLAY", null, this, AudioService.class);
                            startIntent.putExtra("com.mivorio.dev86290.app230693.extra.TRACK_INDEX", trackIndex);
                            startIntent.putExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", playerType);
                            // Remember start position
                            int seekTime = getSeekProgress();
                            startIntent.putExtra("com.mivorio.dev86290.app230693.extra.SEEK_TO", seekTime);
                            cacheService.setPosition(audioItem.getUri(), seekTime);
                            // STREAMING is shown when the service's current item is this file and
                            // it reports streaming; otherwise PLAYING.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                showStatus(CacheState.STREAMING);
                            } else {
                                showStatus(CacheState.PLAYING);
                            }
                            startPlaybackService(startIntent);
                        } else {
                            // Reached only for cacheable items that are not downloaded: STREAM
                            // mode streams them, and every other mode starts a download.
                            if (playMode == PlayMode.STREAM) {
                                // Play online (stream)
                                final int playerType = 2;
                                Intent startIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.PLAY", null, this, AudioService.class);
                                startIntent.putExtra("com.mivorio.dev86290.app230693.extra.TRACK_INDEX", trackIndex);
                                startIntent.putExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", playerType);
                                // Remember start position
                                int seekTime = getSeekProgress();
                                startIntent.putExtra("com.mivorio.dev86290.app230693.extra.SEEK_TO", seekTime);
                                cacheService.setPosition(audioItem.getUri(), seekTime);
                                // Inverse of the downloaded case: PLAYING is shown only if the
                                // service already plays this file from the cache.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
                                    showStatus(CacheState.PLAYING);
                                } else {
                                    showStatus(CacheState.STREAMING);
                                }
                                startPlaybackService(startIntent);
                            } else {
                                // Play offline (download)
                                if (isDownloadable(audioItem.getUri())) {
                                    String fileUri = audioItem.getUri();
                                    if (fileUri != null && fileUri.length() > 0) {
                                        if (ConnectivityUtil.isExternalStorageAvailable()) {
                                            // External storage is available; start download
                                            cacheService.setPosition(audioItem.getUri(), getSeekProgress());
                                            // Same arguments as the Download & Play context item;
                                            // a false result is reported with a toast.
                                            if (!cacheService.startDownload(fileUri, false, true)) {
                                                Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            // External storage is NOT available; warn user
                                            Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause. It rebinds the container's click listener each time so
     * a tap on it pauses while playing and plays otherwise. Views are looked up lazily and cached.
     */
    void updateControls(boolean isPlaying) {
        // Get buttons
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        // Get buttons container view (add listener for single-tap anywhere)
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        // Update visibility
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An unbound cache makes this false. States such as NONE, PAUSED or CANCELLED allow a new
     * download.
     */
    private boolean isDownloadable(final String URI) {
        if (cacheService != null) {
            // May download unless already queued, downloading, downloaded or playing
            CacheState state = cacheService.getState(URI);
            if (state != CacheState.QUEUED
                    && state != CacheState.DOWNLOADING
                    && state != CacheState.DOWNLOADED
                    && state != CacheState.PLAYING) {
                return true;
            }
        }
        // Default is to say no
        return false;
    }

    /**
     * True when the service holds the same playlist, not necessarily playing this track or
     * producing sound.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Covers both waiting and running downloads; false when the cache is unbound.
     */
    private boolean isQueued(final String URI) {
        if (cacheService != null) {
            // Queued or downloading
            CacheState state = cacheService.getState(URI);
            if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING){
                return true;
            }
        }
        // Default is to say no
        return false;
    }

    /**
     * True only when the service holds this playlist and its current track index equals the shown
     * one.
     */
    private boolean isCurrentTrackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getCurrentTrackIndex() == trackIndex;
    }
    
    /**
     * Null and empty URIs never count as the current file.
     */
    final boolean isCurrentFile(String uri) {
        if (uri != null && uri.length() > 0) {
            return uri.equals(getCurrentUri());
        }
        return false;
    }

    /**
     * The cache records PAUSED before the PAUSE intent is sent, and only when the shown track is
     * the service's current one.
     */
    final void pausePlayback() {
        // If current podcast is playing, pause it
        if (isCurrentTrackActive()) {
            // Update state in cache
            if (cacheService != null) {
                cacheService.setState(getCurrentUri(), CacheState.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.PAUSE", null, this, AudioService.class);
            startService(pauseIntent);
        }
    }

    final void setStatusText(String statusText) {
        if (this.statusText == null) {
            this.statusText = (TextView)findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(statusText);
        }
    }
    
    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Without a bound cache the status line is left unchanged.
     */
    final void refreshStatus(final String path) {
        if (cacheService != null) {
            CacheState state = cacheService.getState(path);
            showStatus(state);
        }
    }

    /**
     * Without a playlist the result is empty, and the receivers reject empty URIs, so no broadcast
     * then matches this screen.
     */
    final String getCurrentUri() {
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }
    
    final void restoreSavedPosition(final String trackUri) {
        if (cacheService != null) {
            int savedPosition = cacheService.getPosition(trackUri);
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(TimeFormat.formatTime(savedPosition));
            }
        }
    }

    /**
     * Visible only when the service is bound, a track is shown, the service holds this playlist
     * and the playlist's current index differs. Example: viewing index 3 while index 5 plays shows
     * it. The menu is invalidated only on a change.
     */
    final void updateGotoItem() {
        if (gotoItem != null) {
            boolean isVisible = gotoItem.isVisible();
            boolean shouldBeVisible = audioService != null && trackIndex != -1 && isPlaylistPlaying() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
            if (isVisible != shouldBeVisible) {
                gotoItem.setVisible(shouldBeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * Sets download, cancel and delete visibility for the shown track and invalidates the menu
     * only when one of them flips. This matters because EpisodeFileDownloaderReceiver calls it on every
     * progress broadcast.
     */
    final void updateOptionsMenu() {
        boolean changes = false;
        if (cacheService != null && playlist != null) {
            final String fromUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);

            // Determine what to show / hide
            boolean needsDownload = false;
            if (item != null && item.isCacheable()) {
                if (!cacheService.isDownloaded(fromUri)) {
                    needsDownload = true;
                }
            }

            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean shouldBeVisible = needsDownload && isDownloadable(fromUri);
                if (isVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    changes = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = needsDownload && cacheService != null && cacheService.getState(fromUri) == CacheState.DOWNLOADING;
                if (isVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    changes = true;
                }
            }

            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean shouldBeVisible = cacheService.isDownloaded(getCurrentUri());
                if (isVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    changes = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changes = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changes = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changes = true;
            }
        }

        // Invalidate if there were any changes
        if (changes) {
            invalidateOptionsMenu();
        }
    }

    /**
     * The label is looked up lazily; BlinkRunnable and stopBlinking act on the same cached view.
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    /**
     * Moves the bar to zero and shows "0:00", without touching the saved position in the cache.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * With the service prepared on the shown track, max, position and total come from the service,
     * and a progress update is scheduled one second later when playing. Otherwise the cache's
     * saved position is shown, or zero. The seek listener is reattached and the buttons updated on
     * every call.
     */
    final void refreshProgress() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Determine whether current playlist item is the one that is playing
            boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == trackIndex;

            // Update seek bar
            if (audioService.isPrepared() && isCurrentTrack) {
                // Reset max value
                seekBar.setMax(audioService.getDuration());
    
                // Refresh elapsed time
                int offset = audioService.getPosition();
                if (offset > 0) {
                    seekBar.setProgress(offset);
                    setCurrentTime(TimeFormat.formatTime(offset));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
    
                // Refresh total time
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormat.formatTime(duration));
                } else {
                    setTotalTime("0:00");
                }
                
                // Starting progress timer if playing
                if (audioService.isPlaying()) {
                    // Posted on the seek bar's own queue, so it runs on the UI thread after 1000
                    // ms.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                // Check for saved progress
                AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && audioItem != null) {
                    int savedPosition = cacheService.getPosition(audioItem.getUri());
                    if (savedPosition > 0) {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(TimeFormat.formatTime(savedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // Add listener to update time display and call seekTo when touches move
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

            // Update controls
            boolean stateIsPlaying = audioService.isPlaying() && isCurrentTrack;
            updateControls(stateIsPlaying);
        }
    }

    /**
     * The running flag keeps the repeat task from being posted twice while the screen stays
     * paused.
     */
    final void startBlinking() {
        if (blinkTask != null) {
            if (!blinkTask.running) {
                blinkTask.handler.postDelayed(blinkTask.repeatTask, blinkTask.intervalMillis);
                blinkTask.running = true;
            }
        }
    }

    /**
     * Does nothing until the current-time label has been cached by setCurrentTime; once it has,
     * the label is made visible again because a blink may have left it hidden.
     */
    final void stopBlinking() {
        if (blinkTask != null && currentTimeText != null) {
            blinkTask.handler.removeCallbacks(blinkTask.repeatTask);
            blinkTask.running = false;
            // Reset current time text visibility in case it was hidden while paused
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One instance is reused by every refreshProgress call.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable(this);

    //----------------------------------------------
    // Base class overrides
    //----------------------------------------------

    @Override
    public void onBackPressed() {
        // The hook runs before finish, while the activity is still intact.
        LifecycleHooks.onBackPressed(this);
        this.finish();
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case 11:
                // Download & Play
                handled = true;
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false, true);
                } else {
                    // The fallback intent carries AUTOPLAY true, which
                    // EpisodeAudioCacheServiceReceiver reads when the file arrives in order to
                    // start playback.
                    Intent downloadIntent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3412");
                break;
            case 12:
                // Download
                handled = true;
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false, false);
                } else {
                    final String currentUri = getCurrentUri();
                    Intent downloadIntent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", currentUri);
                    downloadIntent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case 13:
                // Cancel download
                handled = true;
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;
            case 14:
                // Stream
                handled = true;
                // Stream forces STREAM mode whatever the preference, while Play below uses the
                // preferred mode.
                playTrack(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3412");
                break;
            case 15:
                // Play
                handled = true;
                playTrack(playbackMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3412");
                break;
            case 16:
                // Pause
                handled = true;
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;
            case 17:
                // Stop
                handled = true;
                // If current podcast is playing, stop it
                if (isPlaylistPlaying()) {
                    Intent stopIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.STOP", null, this, AudioService.class);
                    startService(stopIntent);
                }
                break;
            case 18:
                // Rewind
                handled = true;
                if (isPlaylistPlaying()) {
                    // Rewinds the service's current item, which may differ from the shown one; the
                    // seek bar is reset only when the shown track is the active one.
                    audioService.seekTo(0);
                    // If caching, update cached position as well
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    // Update timer display
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case 19:
                // Delete
                handled = true;
                if (cacheService != null) {
                    cacheService.deleteFile(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3412);

        // Initialize Analytics
        Analytics.initTracking(this);

        // Config controls
        if (playButton == null) {
            // Long-pressing the play button, the pause button or the buttons container opens the
            // context menu built in onCreateContextMenu.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            // Do NOT set a Click listener here - it's done in updateControls()
            registerForContextMenu(buttonsView);
        }

        // Compute activity index
        if (activityIndex == -1) {
            // Finds the parent podcast screen in activity_classes. An entry matches when package
            // name + "." + entry equals the literal below; with package
            // com.mivorio.dev86290.app230693, the entry "Podcast3412" matches. No match leaves -1.
            String[] activities = getResources().getStringArray(R.array.activity_classes);
            String packagePrefix = getPackageName() + ".";
            int found = -1;
            for (int index = 0, count = activities.length; index < count; index++) {
                String className = packagePrefix + activities[index];
                if ("com.mivorio.dev86290.app230693.Podcast3412".equals(className)) {
                    found = index;
                    break;
                }
            }
            // Stays -1 when no entry matches; the title then falls back to the app name.
            activityIndex = found;
        }

        // Config action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            NavigationHelper.setHomeEnabled(actionBar, true);
            if (activityIndex >= 0) {
                String activityTitle = NavigationHelper.getActivityTitle(this, activityIndex);
                NavigationHelper.setTitle(actionBar, activityTitle);
            } else {
                NavigationHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        // Set background
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Restore from a previous instance if needed
        if (savedInstanceState != null) {
            // The restored index lets onStart show the same track once it has read the playlist
            // from the intent.
            trackIndex = savedInstanceState.getInt("Track");

            // Show track
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");

                // Show track
                showTrack(index);
            }
        }
        LifecycleHooks.onCreated(this);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            // Set the context menu header
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isCacheable() && !cacheService.isDownloaded(getCurrentUri())) {
                    // Play online ; download & play ; download
                    if (isDownloadable(getCurrentUri())) {
                        addContextItem(menu, 11, R.string.podcast_context_menu_download_and_play);
                        addContextItem(menu, 12, R.string.podcast_context_menu_download);
                    }
                    if (isQueued(getCurrentUri())) {
                        addContextItem(menu, 13, R.string.podcast_context_menu_cancel_download);
                    }

                    final String fileUri = getCurrentUri();
                    boolean showStreamItem = true;
                    // Streaming, downloading, downloaded, playing or paused items hide the Stream
                    // choice.
                    CacheState state = cacheService != null ? cacheService.getState(fileUri) : CacheState.NONE;
                    if (state == CacheState.STREAMING
                            || state == CacheState.DOWNLOADING
                            || state == CacheState.DOWNLOADED
                            || state == CacheState.PLAYING
                            || state == CacheState.PAUSED) {
                        showStreamItem = false;
                    }

                    if (showStreamItem) {
                        addContextItem(menu, 14, R.string.podcast_context_menu_stream);
                    }

                    // Pause, Stop
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addContextItem(menu, 16, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addContextItem(menu, 17, R.string.podcast_context_menu_stop);
                    }
                } else {
                    // Play ; pause ; stop
                    if (audioService != null) {
                        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                            addContextItem(menu, 15, R.string.podcast_context_menu_play);
                        }
                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addContextItem(menu, 16, R.string.podcast_context_menu_pause);
                        }
                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addContextItem(menu, 17, R.string.podcast_context_menu_stop);
                        }
                    } else {
                        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                            addContextItem(menu, 15, R.string.podcast_context_menu_play);
                        }
                    }
                }

                // Rewind (if not at start)
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addContextItem(menu, 18, R.string.podcast_context_menu_rewind);
                }

                // Add delete item
                if (cacheService.isDownloaded(getCurrentUri())) {
                    addContextItem(menu, 19, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog 0 is the about dialog; other ids go to the superclass.
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These references let updateOptionsMenu and updateGotoItem change visibility later
        // without rebuilding the menu.
        gotoItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShare) {
            // Get item, if available
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Fetch and store ShareActionProvider
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                String shareText = "";
                final String prefix = getString(R.string.listening_to);
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        shareText = prefix + " " + item.getTitle();
                        String artistText = item.getArtist();
                        String albumText = item.getAlbum();
                        String dateText = item.getDate();
                        final boolean hasArtist = artistText != null && artistText.length() > 0;
                        final boolean hasAlbum = albumText != null && albumText.length() > 0;
                        final boolean hasDate = dateText != null && dateText.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            shareText += " (";
                            if (hasArtist) {
                                shareText += artistText;
                                if (hasAlbum) {
                                    shareText += ", " + albumText; 
                                }
                                if (hasDate) {
                                    Date dateObject = DateParser.parse(dateText);
                                    if (dateObject != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                shareText += albumText;
                                if (hasDate) {
                                    Date dateObject = DateParser.parse(dateText);
                                    if (dateObject != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            }
                            if (hasDate) {
                                Date dateObject = DateParser.parse(dateText);
                                if (dateObject != null) {
                                    shareText += DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            shareText += ")";
                        }
                        shareText += " ";
                        shareText += item.getUri();
                    }
                } else {
                    // Without a playlist the share text uses the activity title instead of an
                    // episode.
                    shareText = prefix + " " + title;
                }
               // Create share intent
               Intent shareIntent = new Intent(Intent.ACTION_SEND);
               shareIntent.setType("text/plain");
               shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    
               // Set default share intent
               shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Let the navigation helper add its menu items
        NavigationHelper.inflateMenu(menuInflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    
        // The frosting view's drawables are dropped and the reference cleared when the activity is
        // destroyed.
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }

    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist playlistObject = intent.getParcelableExtra("PLAYLIST");
            if (playlistObject != null) {
                playlist = playlistObject;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

            // Show track
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                handled = true;
                // Stop playback
                if (isPlaylistPlaying()) {
                    Intent stopIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.STOP", null, this, AudioService.class);
                    startService(stopIntent);
                }
                break;
            case R.id.preferences:
                handled = true;
                Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                break;    
            case R.id.download:
                handled = true;
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false, false);
                } else {
                    final String currentUri = getCurrentUri();
                    Intent downloadIntent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", currentUri);
                    downloadIntent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                handled = true;
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;
            case R.id.goto_current_track:
                handled = true;
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    // -1 means the playlist has no current track, which is reported with a toast.
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(Podcast3412_Episode.this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast3412_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                handled = true;
                // Seek to start of file
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    // If caching, update cached position as well
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    // Update timer display
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                handled = true;
                if (cacheService != null) {
                    cacheService.deleteFile(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;
        }
        if (!handled) {
            handled = NavigationHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        LifecycleHooks.onPausing();
        LifecycleHooks.onPaused();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                AboutDialogHelper.updateAnalyticsNotice(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoItem.setVisible(isPlaylistPlaying && currentTrack != -1 && currentTrack != trackIndex);
            } else {
                gotoItem.setVisible(false);
            }
        }
        if (cacheService != null && playlist != null) {
            // Determine what to show / hide
            boolean needsDownload = false;
            final String fromUri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null && item.isCacheable()) {
                if (!cacheService.isDownloaded(fromUri)) {
                    needsDownload = true;
                }
            }

            if (downloadItem != null) {
                downloadItem.setVisible(needsDownload && isDownloadable(fromUri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(needsDownload && isQueued(fromUri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(cacheService.isDownloaded(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleHooks.onResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHooks.onStarted();

        // Get playlist (if given) and show track
        if (playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }

        // Show track
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        // Read the preferred play mode
        playbackMode = PodcastPreferences.getPlayMode(Podcast3412_Episode.this);

        // Bind to AudioService
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent audioStartIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.START", null, this, AudioService.class);
            // Player type 2 is the same value the receivers filter on, so broadcasts caused by
            // this start are followed.
            int playerType = 2;
            audioStartIntent.putExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", playerType);
            bindService(audioStartIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to AudioCacheService
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent cacheStartIntent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(cacheStartIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register audio receiver
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev86290.app230693.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev86290.app230693.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev86290.app230693.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev86290.app230693.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev86290.app230693.broadcast.ERROR");
            // Each filter also requires the default category on incoming broadcasts.
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new EpisodeAudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        // Register download receiver
        if (downloadReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev86290.app230693.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new EpisodeFileDownloaderReceiver(this);
            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, downloadFilter);
            }
        }

        // Register cache receiver
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev86290.app230693.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        
        // Get progress
        refreshProgress();

        Analytics.startActivityTracking(this, "Podcast Episode");
    }
    
    @Override
    protected void onStop() {
        // The cache is saved first, then both services are unbound with their flags and references
        // cleared, then all three receivers are unregistered.
        super.onStop();

        if (cacheService != null) {
            // Saved before unbinding, while cacheService is still set; without a bound cache the
            // save is requested by intent. The file name must match the one
            // EpisodeAudioCacheServiceReceiver checks in its LOADED branch.
            cacheService.saveCache(Podcast3412.CACHE_FILENAME);
        } else {
            Intent saveCacheIntent = new Intent("com.mivorio.dev86290.app230693.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            saveCacheIntent.putExtra("com.mivorio.dev86290.app230693.extra.FILENAME", Podcast3412.CACHE_FILENAME);
            startService(saveCacheIntent);
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Clear cached views
        statusText = null;
        seekBar = null;

        // Runs after every service and receiver has been released.
        LifecycleHooks.onStopped();
        // Stop tracking analytics
        Analytics.stopActivityTracking(this);
    }
}
