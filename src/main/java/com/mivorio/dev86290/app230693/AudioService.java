/*
 * Plays audio items as an Android service and reports every change as a broadcast. Commands arrive
 * through onStartCommand or direct calls and lead to playTrack, which either prepares the item now
 * (prepareItem) or, for a live stream, resolves its URL on a worker thread, checks it with a
 * StreamInfoTask and prepares it through handleStart. onPrepared starts playback, and onCompletion
 * moves on through the playlist. The players, streams and commands share state in playbackState,
 * currentItem, trackIndex and playRequested, and all of it is changed on the handler's thread.
 * Positions and CacheStates go to the bound AudioCacheService only once its connection has filled
 * cacheService.
 */
package com.mivorio.dev86290.app230693;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The podcast's player service, and the base of SoundboardService. It plays the current item of
 * the playlist a screen hands it (setPlaylist) through an AudioPlayer: the downloaded file when
 * AudioCacheService holds one, an asset of the playlist folder, a local file or the remote URL.
 * Live streams are resolved (.pls/.m3u), checked and polled through the stream callbacks. Every
 * change is broadcast (STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED,
 * ERROR) and the items' states and positions are kept in AudioCacheService.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {

    /**
     * Handler delays in milliseconds; startPlayback picks the connected or the disconnected status
     * delay with NetworkUtils.isNetworkAvailable, so a live stream is polled after 30 s with a
     * network and after 120 s without one.
     */
    static final long STATUS_POLL_DELAY_CONNECTED = 30000L;
    static final long STATUS_POLL_DELAY_DISCONNECTED = 120000L;
    static final long METADATA_POLL_DELAY_CONNECTED = 60000L;
    static final long METADATA_POLL_DELAY_DISCONNECTED = 300000L;
    static final long METADATA_RETRY_DELAY_CONNECTED = 5000L;
    static final long METADATA_RETRY_DELAY_DISCONNECTED = 30000L;
    static final int MAX_METADATA_RETRIES_CONNECTED = 5;
    static final int MAX_METADATA_RETRIES_DISCONNECTED = 2;

    /**
     * Every action, extra and broadcast name is built on this prefix, so senders and receivers
     * must use the same full strings.
     */
    private static final String PREFIX = "com.mivorio.dev86290.app230693.";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
    private static final String EXTRA_STATE = PREFIX + "extra.STATE";
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String EXTRA_CURRENT_ITEM = PREFIX + "extra.CURRENT_ITEM";
    private static final String EXTRA_FILE = PREFIX + "extra.FILE";
    private static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    private static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    /**
     * startForeground and the later NotificationManager.notify use the same id, so an update
     * replaces the foreground notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * progressUpdater reposts itself every 1000 ms; onError waits 2000 ms before retrying a
     * stream's fallback; while ducking, both channels play at 0.2 until onFocusGained sets 1.0
     * again.
     */
    private static final long PROGRESS_INTERVAL = 1000L;
    private static final long RETRY_DELAY = 2000L;
    private static final float DUCK_VOLUME = 0.2f;

    /**
     * Stays null until the cache connection binds; every use checks for null, so before binding no
     * position or state is saved and savedPosition returns 0.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private final AudioServiceCacheConnection cacheConnection = new AudioServiceCacheConnection(this);
    /**
     * Holds what bindService returned, so onDestroy unbinds only a connection that was really
     * bound; unbindService throws IllegalArgumentException for one that was not.
     */
    private boolean cacheBindRequested;

    AudioFocusHelper focusController;
    /**
     * Starts as NoFocusNoDuck, so the first startPlayback asks the AudioFocusHelper for focus.
     */
    AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
    /**
     * Set only when a focus loss without ducking paused playback; startPlayback and stopPlayback
     * clear it, so onResume never restarts a track that the user paused or stopped.
     */
    private boolean resumeOnFocus;

    /**
     * The no-argument Handler uses the Looper of the thread that creates the service, so every
     * runnable and callback posted through it runs on that thread, one after another, with the
     * lifecycle calls.
     */
    final Handler handler = new Handler();
    AudioPlayer player;
    PlaybackState playbackState = PlaybackState.Stopped;
    Playlist playlist;
    AudioItem currentItem;
    /**
     * -1 means the item in play is not a playlist track (after handleUrl or onResetState);
     * onCompletion then stops instead of moving on.
     */
    private int trackIndex = -1;
    /**
     * Milliseconds to seek to once the player is prepared; onPrepared applies it and sets it back
     * to 0.
     */
    private int pendingSeek;
    /**
     * Whether a prepared item should start; a pause while preparing clears it, so onPrepared
     * leaves the item paused, and handleStart does nothing without it.
     */
    private boolean playRequested;
    private boolean active;
    /**
     * streaming decides between the STREAMING and the PLAYING CacheState; playingCached is true
     * only while a downloaded file from the cache is the data source.
     */
    private boolean streaming;
    private boolean playingCached;
    /**
     * When not empty, it replaces the now-playing text in the notification.
     */
    private String statusText = "";
    /**
     * Whether startForeground was called; the first notification starts the foreground state,
     * later ones only update it.
     */
    private boolean foreground;

    /** The live stream being played, its fallback URL and whether it failed. */
    AudioItem streamSource;
    /**
     * The second entry of a resolved .pls/.m3u; onError retries with it once, and retry then sets
     * it to null.
     */
    String streamFallback;
    boolean streamFailed;
    /**
     * Set back to 0 by playTrack and by onStreamUrlResolved.
     */
    int metadataRetryCount;
    /**
     * Reset for each new item; its startTime is the notification's time.
     */
    final PlaybackTimer playbackTimer = new PlaybackTimer();
    private Runnable metadataRequest;
    /**
     * Each schedule takes a new id; a resolve result is applied only while the request is still
     * set and its id is the latest, so a worker result from an earlier or cleared request is
     * dropped, because the thread-pool work itself can't be taken off the handler.
     */
    private int metadataRequestId;
    private Runnable statusRequest;
    private StreamInfoTask streamCheck;
    /**
     * streamCheck checks a stream before it is prepared; statusTask polls the stream in play;
     * stopPlayback cancels both.
     */
    private StreamInfoTask statusTask;

    /** Sends POSITION_CHANGED each second while playing. */
    final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The chain goes on only while Playing with an item, so a pause or stop ends it;
            // callers remove it before posting it, so that two chains never run at once.
            if (playbackState == PlaybackState.Playing && currentItem != null) {
                onProgressUpdate(currentItem.getUri(), getPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /** PLAYER_TYPE of the broadcasts. */
    int getMediaType() {
        // Goes into the PLAYER_TYPE extra of each STATE_CHANGED broadcast.
        return 2;
    }

    /** How item URIs open: 1 as URIs and paths, 2 as assets of the playlist folder. */
    int getSourceType() {
        // With 1, prepareItem goes by each item's own cache, asset and remote flags; with 2, every
        // item not in the cache opens as an asset.
        return 1;
    }

    /**
     * onStartCommand compares the intent's action with these getters, so an override changes which
     * intents this service handles.
     */
    public String getActionPlay() {
        return PREFIX + "audio.action.PLAY";
    }

    public String getActionPause() {
        return PREFIX + "audio.action.PAUSE";
    }

    public String getActionStop() {
        return PREFIX + "audio.action.STOP";
    }

    public String getActionSkip() {
        return PREFIX + "audio.action.SKIP";
    }

    public String getActionRewind() {
        return PREFIX + "audio.action.REWIND";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.focusController = new AudioFocusHelper(this, this);
        this.cacheBindRequested = bindService(new Intent(PREFIX + "AudioCache.action.START", null, this,
                AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // A new ServiceBinder wraps this service on each bind.
        return new ServiceBinder(this);
    }

    /**
     * START only binds; PLAY, PAUSE, STOP, SKIP and REWIND act on the playlist.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent gives a null action, which equals() on the action strings rejects, so
        // nothing runs; START_NOT_STICKY keeps the system from recreating the service after it is
        // killed.
        final String action = intent != null ? intent.getAction() : null;
        if (getActionPlay().equals(action)) {
            handlePlay(intent);
        } else if (getActionPause().equals(action)) {
            pause();
        } else if (getActionStop().equals(action)) {
            stop();
        } else if (getActionSkip().equals(action)) {
            skip();
        } else if (getActionRewind().equals(action)) {
            rewind();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending updates, checks and polls are cancelled before the player is released, and focus
        // and the cache binding are given back last.
        stopPlayback();
        onCleanup();
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        if (this.focusController != null) {
            this.focusController.abandonFocus();
        }
        if (this.cacheBindRequested) {
            unbindService(this.cacheConnection);
            this.cacheBindRequested = false;
            this.cacheServiceBound = false;
            this.cacheService = null;
        }
        super.onDestroy();
    }

    // ---- playlist and state, as the screens read them

    void setPlaylist(final Playlist playlist) {
        // Only stores the playlist; applyPlaylist points it at the item in play.
        this.playlist = playlist;
    }

    Playlist getPlaylist() {
        return this.playlist;
    }

    /**
     * Points the handed playlist at the item the service holds, so that its index and play state
     * match what plays.
     */
    void applyPlaylist() {
        // For example, when the service plays URI X, which was track 3, and X is item 5 of the new
        // playlist, trackIndex and the playlist's index become 5; a stopped service, or an X not
        // in the list, leaves the playlist as it is.
        if (this.playlist != null && this.currentItem != null && this.playbackState != PlaybackState.Stopped) {
            final int index = this.playlist.indexOfUri(this.currentItem.getUri());
            if (index != -1) {
                this.trackIndex = index;
                this.playlist.setCurrentIndex(index);
                this.playlist.setPlayState(this.playbackState);
            }
        }
    }

    void setRepeatMode(final RepeatMode repeatMode) {
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
    }

    PlayOrder getPlayOrder() {
        // SEQUENTIAL is the order when no playlist was set.
        return this.playlist != null ? this.playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    void setPlayRequested(final boolean playRequested) {
        this.playRequested = playRequested;
    }

    void setActive(final boolean active) {
        this.active = active;
    }

    boolean isActive() {
        return this.active;
    }

    /** The item in play, or AudioItem.empty() when there is none. */
    AudioItem getCurrentItem() {
        // Callers never get null here.
        return this.currentItem != null ? this.currentItem : AudioItem.empty();
    }

    int getCurrentTrackIndex() {
        return this.trackIndex;
    }

    String getTrackTitle() {
        return this.currentItem != null ? this.currentItem.getTitle() : "";
    }

    String getNowPlayingText() {
        final String title = getTrackTitle();
        // The no_track string stands in for a null or empty title.
        return title != null && title.length() > 0 ? title : getString(R.string.no_track);
    }

    PlaybackState getState() {
        return this.playbackState;
    }

    boolean isPlaying() {
        return this.playbackState == PlaybackState.Playing;
    }

    boolean isPaused() {
        return this.playbackState == PlaybackState.Paused;
    }

    boolean isStreaming() {
        return this.streaming;
    }

    boolean isPlayingCached() {
        return this.playingCached;
    }

    boolean isPrepared() {
        // A player that may seek counts as prepared.
        return this.player != null && this.player.canExecute(PlayerCommand.SEEK_TO);
    }

    /** 0 idle, 1 preparing, 2 an item playing or paused. */
    int getServiceState() {
        // Preparing gives 1 even without an item; Playing or Paused gives 2 only when an item is
        // set; anything else gives 0.
        if (this.playbackState == PlaybackState.Preparing) {
            return 1;
        }
        return this.currentItem != null && (isPlaying() || isPaused()) ? 2 : 0;
    }

    /** Milliseconds. */
    int getDuration() {
        return this.player != null ? this.player.getDuration() : 0;
    }

    /** Milliseconds. */
    int getPosition() {
        return this.player != null ? this.player.getCurrentPosition() : 0;
    }

    // ---- commands

    /**
     * Plays TRACK_INDEX of the playlist (its current item, or the first, without one) from SEEK_TO
     * ms. The item already in play goes on; a paused one resumes.
     */
    void handlePlay(final Intent intent) {
        // Without tracks, only a paused item, such as one from handleUrl, can resume; otherwise
        // the command is ignored.
        if (this.playlist == null || this.playlist.getSize() == 0) {
            if (this.playbackState == PlaybackState.Paused) {
                this.playRequested = true;
                startPlayback();
            }
            return;
        }
        // TRACK_INDEX defaults to the playlist's current index, and any index out of range becomes
        // 0; with no extra and current index 4 in a three-item list, track 0 plays.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, this.playlist.getCurrentIndex());
        if (!this.playlist.isValidIndex(index)) {
            index = 0;
        }
        this.playRequested = true;
        this.active = true;
        // The same track in play or preparing goes on without a restart, and a paused one resumes
        // from where it stopped; anything else, including a paused player that can't start, plays
        // again from SEEK_TO, which defaults to 0 and not to the saved position.
        if (index == this.trackIndex && AudioItem.isSame(this.currentItem, this.playlist.getItem(index))) {
            if (this.playbackState == PlaybackState.Playing || this.playbackState == PlaybackState.Preparing) {
                return;
            }
            if (this.playbackState == PlaybackState.Paused && this.player != null
                    && this.player.canExecute(PlayerCommand.START)) {
                startPlayback();
                return;
            }
        }
        playTrack(index, intent.getIntExtra(EXTRA_SEEK_TO, 0));
    }

    /** Plays the URL in the intent's data. */
    void handleUrl(final Intent intent) {
        // The item uses the URL as both id and URL, and its last path segment as the title;
        // trackIndex -1 keeps onCompletion off the playlist, and the start is posted so that it
        // runs after the current handler work.
        final Uri data = intent.getData();
        if (data == null) {
            return;
        }
        final String url = data.toString();
        endCurrent();
        final AudioItemBuilder builder = new AudioItemBuilder();
        builder.id = url;
        builder.url = url;
        builder.title = data.getLastPathSegment() != null ? data.getLastPathSegment() : url;
        this.currentItem = builder.build();
        this.trackIndex = -1;
        this.pendingSeek = 0;
        this.playRequested = true;
        this.active = true;
        this.playbackTimer.reset();
        this.handler.post(new ServiceStartRunnable(this, url));
    }

    /**
     * From Playing, the position is saved before the state changes, so the cache keeps the pause
     * point; from Preparing, only the flag and the state change.
     */
    void pause() {
        if (this.playbackState == PlaybackState.Playing && this.player != null
                && this.player.canExecute(PlayerCommand.PAUSE)) {
            this.player.pause();
            this.handler.removeCallbacks(this.progressUpdater);
            savePosition();
            this.playRequested = false;
            setPlaybackState(PlaybackState.Paused);
        } else if (this.playbackState == PlaybackState.Preparing) {
            // it stays prepared, or unstarted for a stream, until PLAY comes again
            this.playRequested = false;
            setPlaybackState(PlaybackState.Paused);
        }
    }

    /**
     * savePosition runs first because it needs the Playing or Paused state and a null
     * streamSource, both of which the following steps change; active is cleared, so the service
     * counts as idle.
     */
    void stop() {
        this.playRequested = false;
        this.active = false;
        savePosition();
        stopPlayback();
        setPlaybackState(PlaybackState.Stopped);
        onCleanup();
    }

    /** The next track in play order. */
    void skip() {
        // moveToNext with MANUAL; when the index doesn't change, nothing plays, and a new track
        // starts from its saved position.
        if (this.playlist != null) {
            final int before = this.playlist.getCurrentIndex();
            this.playlist.moveToNext(ChangeSource.MANUAL);
            final int next = this.playlist.getCurrentIndex();
            if (next != before) {
                this.playRequested = true;
                playTrack(next, savedPosition(this.playlist.getItem(next)));
            }
        }
    }

    /** The previous track in play order. */
    void rewind() {
        // Like skip, with moveToPrevious; an index that doesn't change plays nothing.
        if (this.playlist != null) {
            final int before = this.playlist.getCurrentIndex();
            this.playlist.moveToPrevious();
            final int previous = this.playlist.getCurrentIndex();
            if (previous != before) {
                this.playRequested = true;
                playTrack(previous, savedPosition(this.playlist.getItem(previous)));
            }
        }
    }

    /**
     * A prepared player seeks at once and POSITION_CHANGED reports the new position; while
     * preparing, the position waits in pendingSeek, so seekTo(30000) then starts the track at 30
     * s; in other states it is dropped.
     */
    void seekTo(final int msec) {
        if (this.player != null && this.player.canExecute(PlayerCommand.SEEK_TO)) {
            this.player.seekTo(msec);
            if (this.currentItem != null) {
                onProgressUpdate(this.currentItem.getUri(), msec);
            }
        } else if (this.playbackState == PlaybackState.Preparing) {
            this.pendingSeek = msec;
        }
    }

    /** Stops before a new PLAY and forgets the track. */
    void reset() {
        // Unlike stop, it leaves active, the player object and the notification as they are, and
        // onResetState forgets the item and the stream.
        this.playRequested = false;
        stopPlayback();
        setPlaybackState(PlaybackState.Stopped);
        onResetState();
    }

    /** Plays the playlist's current item, if it has one, from its saved position. */
    void play() {
        // Does nothing when the playlist's current index is out of range.
        if (this.playlist != null && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
            final int index = this.playlist.getCurrentIndex();
            this.playRequested = true;
            this.active = true;
            playTrack(index, savedPosition(this.playlist.getItem(index)));
        }
    }

    /**
     * endCurrent runs before currentItem changes, so the old item's position and STOPPED state are
     * stored under its own URI. TRACK_CHANGED goes out before the Preparing state; a stream item
     * is resolved with a fetch after 0 ms instead of being prepared directly.
     */
    private void playTrack(final int index, final int seekTo) {
        final AudioItem item = this.playlist.getItem(index);
        endCurrent();
        this.playlist.setCurrentIndex(index);
        this.trackIndex = index;
        this.currentItem = item;
        this.pendingSeek = seekTo;
        this.streamFailed = false;
        this.streamFallback = null;
        this.metadataRetryCount = 0;
        this.playbackTimer.reset();
        final Intent changed = new Intent(PREFIX + "broadcast.TRACK_CHANGED");
        changed.putExtra(EXTRA_TRACK_INDEX, index);
        send(changed);
        setPlaybackState(PlaybackState.Preparing);
        if (item.getSourceType() != null && item.getSourceType().isStream()) {
            this.streaming = true;
            this.playingCached = false;
            scheduleMetadataFetch(item.getId(), 0L);
        } else {
            prepareItem(item);
        }
    }

    /** Ends what plays now, so that its item ends STOPPED, before another item starts. */
    private void endCurrent() {
        // savePosition must come before stopPlayback and the Stopped state, as in stop.
        savePosition();
        stopPlayback();
        setPlaybackState(PlaybackState.Stopped);
    }

    /**
     * The sources are tried in order: a downloaded file from the cache, then an asset (the item's
     * flag or source type 2), then the item's URL. Any IOException or RuntimeException ends in
     * showError, which gives up the item while it is still Preparing.
     */
    private void prepareItem(final AudioItem item) {
        final String uri = item.getUri();
        try {
            final AudioPlayer audioPlayer = resetPlayer();
            this.playingCached = false;
            this.streaming = false;
            if (this.cacheService != null && this.cacheService.isDownloaded(uri)) {
                this.playingCached = true;
                audioPlayer.setDataSource(this.cacheService.getCachedFilePath(uri));
            } else if (item.isAsset() || getSourceType() == 2) {
                final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                // With folder "sounds" and uri "a.mp3" the asset path is "sounds/a.mp3"; a null or
                // empty folder leaves "a.mp3".
                final String path = folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
                final AssetFileDescriptor fd = getAssets().openFd(path);
                try {
                    audioPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // The descriptor is closed even when setDataSource throws.
                    fd.close();
                }
            } else {
                // Only a remote URL counts as streaming; a local file or content URI does not.
                this.streaming = item.isRemote();
                audioPlayer.setDataSource(item.getUrl());
            }
            audioPlayer.prepareAsync();
        } catch (IOException e) {
            showError(getString(R.string.error_accessing_audio_file));
        } catch (RuntimeException e) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /**
     * The first player gets this service as its prepared, completion and error callback; later
     * ones are reset and reused.
     */
    private AudioPlayer resetPlayer() {
        if (this.player == null) {
            this.player = new AudioPlayer();
            this.player.preparedCallback = this;
            this.player.completionCallback = this;
            this.player.errorCallback = this;
        } else {
            this.player.resetPlayer();
        }
        return this.player;
    }

    /** Seeks to the requested position, then starts unless a pause came while preparing. */
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // A seek of 0 or less is skipped. Without a play request the prepared player waits in
        // Paused, and a later handlePlay resumes it through startPlayback.
        if (this.pendingSeek > 0) {
            this.player.seekTo(this.pendingSeek);
        }
        this.pendingSeek = 0;
        if (this.playRequested) {
            updateStatus(getNowPlayingText());
            startPlayback();
        } else {
            setPlaybackState(PlaybackState.Paused);
        }
    }

    /** Starts the prepared player. */
    void startPlayback() {
        // Focus is requested first, but the player starts even if focus is refused. The status
        // poll is scheduled only for a live stream and only when none is pending.
        if (this.player == null || !this.player.canExecute(PlayerCommand.START)) {
            return;
        }
        this.resumeOnFocus = false;
        requestAudioFocus();
        this.player.start();
        setPlaybackState(PlaybackState.Playing);
        this.handler.removeCallbacks(this.progressUpdater);
        this.handler.postDelayed(this.progressUpdater, PROGRESS_INTERVAL);
        if (this.streamSource != null && this.statusRequest == null) {
            scheduleStatusFetch(this.currentItem.getId(), NetworkUtils.isNetworkAvailable(this)
                    ? STATUS_POLL_DELAY_CONNECTED : STATUS_POLL_DELAY_DISCONNECTED);
        }
    }

    /** The track ended: its saved position goes back to 0 and the next one follows. */
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // A finished file's saved position goes back to 0, so its next play starts at the
        // beginning; live streams keep nothing in the cache.
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.cacheService != null && this.currentItem != null && this.streamSource == null) {
            this.cacheService.setPosition(this.currentItem.getUri(), 0);
        }
        setPlaybackState(PlaybackState.Stopped);
        onCompletion();
    }

    /**
     * A failed stream is retried with its fallback; any other error is shown and playback stops.
     */
    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        // Only a fallback that differs from the current URL is retried; retry clears the fallback,
        // so a second failure is shown and stopped. Returning true marks the error as handled, so
        // MediaPlayer does not call onCompletion as well.
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.streamSource != null) {
            this.streamFailed = true;
            if (this.streamFallback != null && !this.streamFallback.equals(this.currentItem.getUrl())) {
                this.handler.postDelayed(new ServiceRetryRunnable(this), RETRY_DELAY);
                return true;
            }
        }
        showError(getString(R.string.error_accessing_audio_file));
        this.handler.post(new ServiceStopRunnable(this, this.currentItem != null ? this.currentItem.getUrl() : null));
        return true;
    }

    // ---- hooks that SoundboardService overrides

    /** Plays the next track as the repeat mode and play order say, or stops at the end. */
    protected void onCompletion() {
        // For example, on the last track with repeat OFF, moveToNext leaves the index as it is, so
        // the service goes idle and the player is released; the same index with repeat on plays
        // from 0, and a new index plays from its saved position.
        if (this.playlist == null || this.trackIndex == -1) {
            return;
        }
        final int before = this.playlist.getCurrentIndex();
        this.playlist.moveToNext(ChangeSource.COMPLETION);
        final int next = this.playlist.getCurrentIndex();
        if (next != before || this.playlist.getRepeat() != RepeatMode.OFF) {
            playTrack(next, next == before ? 0 : savedPosition(this.playlist.getItem(next)));
        } else {
            this.active = false;
            onCleanup();
        }
    }

    /** Sends POSITION_CHANGED and keeps the position of a file in the cache. */
    protected void onProgressUpdate(final String uri, final long position) {
        // The position is sent as an int in ms, and it is stored only when no live stream plays.
        final Intent intent = new Intent(PREFIX + "broadcast.POSITION_CHANGED");
        intent.putExtra(EXTRA_FILE, uri);
        intent.putExtra(EXTRA_SEEK_POSITION, (int) position);
        send(intent);
        if (this.cacheService != null && this.streamSource == null) {
            this.cacheService.setPosition(uri, (int) position);
        }
    }

    /** Sends NOW_PLAYING_TEXT_CHANGED and shows the text in the notification. */
    protected void onStatusChanged(final String status) {
        // The broadcast carries no extras; the notification gets its text from statusText, which
        // updateStatus sets before calling this.
        send(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED"));
        updateNotification(buildNotification());
    }

    /**
     * Keeps the playlist and playback state; only the item, its index and the stream data are
     * forgotten.
     */
    protected void onResetState() {
        this.currentItem = null;
        this.trackIndex = -1;
        this.streamSource = null;
        this.streaming = false;
        this.playingCached = false;
        this.statusText = "";
    }

    /** Releases the player and takes the notification away. */
    protected void onCleanup() {
        // stopForeground(true) removes the notification too; the player is set to null, so the
        // next prepare makes a new one through resetPlayer.
        if (this.foreground) {
            stopForeground(true);
            this.foreground = false;
        }
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    /** Focus came back: playback that a focus loss paused starts again. */
    protected void onResume() {
        // Only playback that a focus loss paused resumes; a user's pause stays.
        if (this.resumeOnFocus && this.playbackState == PlaybackState.Paused) {
            this.playRequested = true;
            startPlayback();
        }
    }

    void requestAudioFocus() {
        // Already Focused means no new request; a refused request leaves the state as it is, so
        // the next start asks again.
        if (this.audioFocusState != AudioFocusState.Focused && this.focusController != null
                && this.focusController.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            this.audioFocusState = AudioFocusState.Focused;
        }
    }

    @Override
    public void onFocusGained() {
        // Full volume comes back after ducking before a paused track resumes.
        this.audioFocusState = AudioFocusState.Focused;
        if (this.player != null && this.player.canExecute(PlayerCommand.SET_VOLUME)) {
            this.player.setVolume(1.0f, 1.0f);
        }
        onResume();
    }

    @Override
    public void onFocusLost(final boolean canDuck) {
        // With ducking, playback goes on at DUCK_VOLUME; without it, the track pauses and
        // resumeOnFocus is set after pause, so onFocusGained restarts it. A track that is not
        // playing only records the focus state.
        this.audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (this.playbackState == PlaybackState.Playing) {
            if (canDuck) {
                this.player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            } else {
                pause();
                this.resumeOnFocus = true;
            }
        }
    }

    // ---- state, status and broadcasts

    /**
     * Sends STATE_CHANGED and puts the item's CacheState (PLAYING, STREAMING, PAUSED, STOPPED)
     * in the cache. The playlist's play state follows.
     */
    void setPlaybackState(final PlaybackState state) {
        // An equal state returns at once, with no duplicate broadcast or cache write. Preparing
        // has no CacheState, so the cache isn't written for it.
        if (state == this.playbackState) {
            return;
        }
        this.playbackState = state;
        if (this.playlist != null) {
            this.playlist.setPlayState(state);
        }
        sendStateChanged();
        if (this.cacheService != null && this.currentItem != null) {
            CacheState cacheState = null;
            if (state == PlaybackState.Playing) {
                cacheState = this.streaming ? CacheState.STREAMING : CacheState.PLAYING;
            } else if (state == PlaybackState.Paused) {
                cacheState = CacheState.PAUSED;
            } else if (state == PlaybackState.Stopped) {
                cacheState = CacheState.STOPPED;
            }
            if (cacheState != null) {
                this.cacheService.setState(this.currentItem.getUri(), cacheState);
            }
        }
    }

    private void sendStateChanged() {
        final Intent intent = new Intent(PREFIX + "broadcast.STATE_CHANGED");
        // The state goes out as the enum's name, and the current item only when there is one.
        intent.putExtra(EXTRA_STATE, this.playbackState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, getMediaType());
        if (this.currentItem != null) {
            intent.putExtra(EXTRA_CURRENT_ITEM, this.currentItem);
        }
        send(intent);
    }

    /** Tells the receivers that the current item (a stream's URL) changed. */
    void notifyItemChanged() {
        // A retried stream carries its new URL in this STATE_CHANGED.
        sendStateChanged();
    }

    void updateStatus(final String status) {
        this.statusText = status;
        onStatusChanged(status);
    }

    /** Sends ERROR; an item still preparing is given up first. */
    void showError(final String message) {
        // A failure while Preparing gives the item up completely and removes the notification; in
        // other states playback goes on and only ERROR is sent. streamCheck is set to null, not
        // cancelled, so finishUrlResolve sees no check running and onStreamUrlResolved may start a
        // new one.
        if (this.playbackState == PlaybackState.Preparing) {
            this.playRequested = false;
            this.active = false;
            stopPlayback();
            setPlaybackState(PlaybackState.Stopped);
            onCleanup();
        }
        this.streamCheck = null;
        final Intent intent = new Intent(PREFIX + "broadcast.ERROR");
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        send(intent);
    }

    private void send(final Intent intent) {
        // A broadcast matches a receiver only if the receiver's filter lists each of its
        // categories, so receivers must declare CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    Notification buildNotification() {
        // The set statusText comes first; an empty or null one falls back to the title or
        // no_track.
        final String text = this.statusText != null && this.statusText.length() > 0
                ? this.statusText : getNowPlayingText();
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setWhen(this.playbackTimer.startTime)
                .setOngoing(true)
                .getNotification();
    }

    void updateNotification(final Notification notification) {
        // The first notification makes the service a foreground service; later ones replace it
        // under the same id.
        if (!this.foreground) {
            startForeground(NOTIFICATION_ID, notification);
            this.foreground = true;
        } else {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    private int savedPosition(final AudioItem item) {
        // Gives 0 without a cache, for a null item and for a STREAM item; a negative stored value
        // becomes 0 as well, so -1 in the cache plays from 0.
        if (this.cacheService == null || item == null || item.getSourceType() == AudioSourceType.STREAM) {
            return 0;
        }
        return Math.max(0, this.cacheService.getPosition(item.getUri()));
    }

    private void savePosition() {
        // Only a file that is Playing or Paused is saved, so one still preparing or stopped keeps
        // its earlier value.
        if (this.cacheService != null && this.currentItem != null && this.streamSource == null
                && (isPlaying() || isPaused())) {
            this.cacheService.setPosition(this.currentItem.getUri(), getPosition());
        }
    }

    /** Stops the player and every pending update, resolve, check and poll. */
    private void stopPlayback() {
        // The tasks are cancelled with interrupts; the player is stopped only when it allows STOP;
        // clearing streamSource ends the stream polling and lets positions be saved for the next
        // item.
        this.handler.removeCallbacks(this.progressUpdater);
        this.resumeOnFocus = false;
        clearMetadataRequest();
        clearStatusRequest();
        if (this.streamCheck != null) {
            this.streamCheck.cancel(true);
            this.streamCheck = null;
        }
        if (this.statusTask != null) {
            this.statusTask.cancel(true);
            this.statusTask = null;
        }
        if (this.player != null && this.player.canExecute(PlayerCommand.STOP)) {
            this.player.stop();
        }
        this.streamSource = null;
    }

    // ---- live streams

    /**
     * Reads the item's URL on a worker thread after the delay and hands the result to a
     * UrlResolveCallback, unless the request was cleared meanwhile.
     */
    void scheduleMetadataFetch(final String id, final long delay) {
        // After the delay, the handler thread reads the URL, a thread-pool worker resolves it over
        // the network, and the result is posted back to the handler thread, where the id check
        // drops stale results.
        clearMetadataRequest();
        final int requestId = ++this.metadataRequestId;
        this.metadataRequest = new Runnable() {
            @Override
            public void run() {
                // The URL is read on the handler thread, so the worker touches no service fields.
                final String url = streamUrlOf(id);
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The blocking network reads of resolveStreamUrl run off the handler
                        // thread.
                        final String[] resolved = resolveStreamUrl(url);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (metadataRequest != null && metadataRequestId == requestId) {
                                    // The fallback is stored before UrlResolveCallback runs, so
                                    // that a later onError can retry with it.
                                    streamFallback = resolved[1];
                                    new UrlResolveCallback(AudioService.this).onUrlResolved(resolved[0], resolved[1]);
                                }
                            }
                        });
                    }
                });
            }
        };
        this.handler.postDelayed(this.metadataRequest, delay);
    }

    void clearMetadataRequest() {
        if (this.metadataRequest != null) {
            this.handler.removeCallbacks(this.metadataRequest);
            this.metadataRequest = null;
        }
    }

    /** The URL of the playlist item with this id (a .pls/.m3u is read again), else the current one. */
    private String streamUrlOf(final String id) {
        // When the id matches the playlist's current item, the playlist's URL is read; otherwise,
        // or without a playlist, it is currentItem's URL.
        final AudioItem item = this.playlist != null ? this.playlist.getCurrentItem() : null;
        if (item != null && id != null && id.equals(item.getId())) {
            return item.getUrl();
        }
        return this.currentItem != null ? this.currentItem.getUrl() : null;
    }

    /**
     * A .pls or .m3u playlist gives its first entry and, as the fallback, its second; any other URL
     * is the stream itself. Nulls when the playlist can't be read.
     */
    static String[] resolveStreamUrl(final String url) {
        if (url == null) {
            return new String[] { null, null };
        }
        String path = Uri.parse(url).getPath();
        path = path != null ? path.toLowerCase(Locale.ROOT) : "";
        final boolean pls = path.endsWith(".pls");
        if (!pls && !path.endsWith(".m3u")) {
            return new String[] { url, null };
        }
        final List<String> entries = new ArrayList<String>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only a 2xx response is read; any other code leaves the list empty, so both results
            // are null.
            if (connection.getResponseCode() / 100 == 2) {
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    String entry = null;
                    if (pls) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("file") && line.indexOf('=') > 0) {
                            entry = line.substring(line.indexOf('=') + 1).trim();
                        }
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        entry = line;
                    }
                    if (entry != null) {
                        // A relative entry is resolved against the playlist's URL; an empty result
                        // is dropped.
                        entry = NetworkUtils.resolveUrl(entry, url);
                        if (entry.length() > 0) {
                            entries.add(entry);
                        }
                    }
                }
                reader.close();
            }
        } catch (IOException e) {
            // A failed read drops the entries already found, so both results are null.
            entries.clear();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Entries [a, b, c] give {a, b}; [a] gives {a, null}.
        return new String[] { entries.size() > 0 ? entries.get(0) : null, entries.size() > 1 ? entries.get(1) : null };
    }

    /**
     * A URL was resolved: a stream that doesn't play it yet is checked with a StreamInfoTask, and
     * StreamResultCallback starts it once it is online.
     */
    void onStreamUrlResolved() {
        // A check starts only when playback is wanted and no check runs, and when no stream plays
        // yet or the stream in play has another URL than currentItem.
        this.metadataRetryCount = 0;
        if (this.playRequested && this.streamCheck == null
                && (this.streamSource == null || !this.streamSource.getUrl().equals(this.currentItem.getUrl()))) {
            checkStream();
        }
    }

    /** After each resolve: with no fetch left and nothing found, the stream can't be had. */
    void finishUrlResolve() {
        // The error is shown only while Preparing, with no fetch pending, no stream in play and no
        // check running.
        if (this.metadataRequest == null && this.streamSource == null && this.streamCheck == null
                && this.playbackState == PlaybackState.Preparing) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    private void checkStream() {
        // StreamInfoTask checks currentItem's URL on the thread pool, and StreamResultCallback
        // gets the outcome.
        this.streamCheck = new StreamInfoTask(new StreamResultCallback(this));
        this.streamCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.currentItem.getUrl());
    }

    /** The stream is online: it is played from its URL. */
    void startStream() {
        // The start is posted with currentItem's URL, so it runs after the current callback
        // returns.
        this.streamCheck = null;
        this.handler.post(new ServiceStartRunnable(this, this.currentItem.getUrl()));
    }

    /** Prepares the player on this URL of the current item, unless playback was called off. */
    void handleStart(final String url) {
        // Nothing is prepared after a pause, for a missing item or for a null URL. Only a STREAM
        // item becomes streamSource, which enables status polling and the fallback retry and stops
        // saving positions.
        if (!this.playRequested || this.currentItem == null || url == null) {
            return;
        }
        try {
            final AudioPlayer audioPlayer = resetPlayer();
            audioPlayer.setDataSource(url);
            this.streaming = this.currentItem.isRemote();
            this.playingCached = false;
            if (this.currentItem.getSourceType() == AudioSourceType.STREAM) {
                this.streamSource = this.currentItem;
            }
            setPlaybackState(PlaybackState.Preparing);
            audioPlayer.prepareAsync();
        } catch (IOException e) {
            showError(getString(R.string.error_accessing_audio_file));
        } catch (RuntimeException e) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /** Stops playback when this URL is the one in play. */
    void handleStop(final String url) {
        // The URL may match either currentItem or the stream in play; any other URL is ignored.
        if (url != null && this.currentItem != null && (url.equals(this.currentItem.getUrl())
                || (this.streamSource != null && url.equals(this.streamSource.getUrl())))) {
            stop();
        }
    }

    /** Plays a failed stream again from its fallback URL. */
    void retry() {
        // The item is rebuilt with the fallback URL, and the fallback is cleared so that it is
        // tried only once. The notification and STATE_CHANGED show the new URL before the stream
        // is checked again.
        if (this.currentItem == null || this.streamFallback == null) {
            return;
        }
        final AudioItemBuilder builder = new AudioItemBuilder(this.currentItem);
        builder.url = this.streamFallback;
        this.currentItem = builder.build();
        this.streamFallback = null;
        this.streamFailed = false;
        stopPlayback();
        updateNotification(buildNotification());
        notifyItemChanged();
        this.playRequested = true;
        setPlaybackState(PlaybackState.Preparing);
        checkStream();
    }

    /** Polls the stream in play after the delay with a StreamInfoTask. */
    void scheduleStatusFetch(final String id, final long delay) {
        // The pending poll is replaced. When it runs, it clears statusRequest first, so a later
        // startPlayback may schedule another, and it polls only while the same item is still a
        // stream in play.
        clearStatusRequest();
        this.statusRequest = new Runnable() {
            @Override
            public void run() {
                statusRequest = null;
                if (streamSource != null && currentItem != null && id != null && id.equals(currentItem.getId())) {
                    statusTask = new StreamInfoTask(new FetchResultCallback(AudioService.this),
                            new FetchDoneCallback(AudioService.this));
                    statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, streamSource.getUrl());
                }
            }
        };
        this.handler.postDelayed(this.statusRequest, delay);
    }

    void clearStatusRequest() {
        if (this.statusRequest != null) {
            this.handler.removeCallbacks(this.statusRequest);
            this.statusRequest = null;
        }
    }

    /** After the stream's metadata is applied, the now-playing text is shown again. */
    void refreshNowPlaying() {
        // The finished task is forgotten, so stopPlayback has nothing to cancel; the text is
        // refreshed only while Playing.
        this.statusTask = null;
        if (this.playbackState == PlaybackState.Playing) {
            updateStatus(getNowPlayingText());
        }
    }
}
