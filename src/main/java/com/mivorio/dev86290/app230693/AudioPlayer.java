/*
 * Wraps one MediaPlayer and mirrors its lifecycle in a PlayerState field. Most command methods
 * record themselves as the pending command, ask canExecute whether the current state allows them,
 * call the player and then move the state on. A disallowed command throws IllegalStateException,
 * while queries such as getDuration return 0 or false instead. PREPARED, PLAYBACK_COMPLETED and
 * ERROR are set by forwarder listeners registered on the player, which then pass the event to the
 * optional callback fields. For http, https and rtsp sources it also keeps its own play clock,
 * which start, pause, seekTo, stop and resetPlayer update and which getCurrentPosition falls back
 * on while the player reports 0.
 */
package com.mivorio.dev86290.app230693;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * WRAPPER PATTERN
 * This class wraps an object of the MediaPlayer class and extends
 * it's functionality, by tracking its state and by tracking
 * current playing positions for http and rtsp streams.
 */
public final class AudioPlayer {

    /**
     * Created lazily by getBridge and then reused for the life of this wrapper.
     */
    private AudioPlayerBridge bridge;

    private PlayerStateListener stateListener;

    private PlayerCommandListener commandListener;

    /**
     * The prepared, completion and error callbacks are read by the forwarder classes when each
     * event fires, so replacing one takes effect without touching the MediaPlayer.
     */
    MediaPlayer.OnPreparedListener preparedCallback;

    MediaPlayer.OnCompletionListener completionCallback;

    MediaPlayer.OnErrorListener errorCallback;

    /**
     * Unlike the prepared, completion and error callbacks, the buffering, info, seek-complete and
     * video-size callbacks go straight onto the MediaPlayer, so recreatePlayer has to apply them
     * again to each new instance.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateCallback;

    private MediaPlayer.OnInfoListener infoCallback;

    MediaPlayer.OnSeekCompleteListener seekCompleteCallback;

    private MediaPlayer.OnVideoSizeChangedListener videoSizeCallback;

    /**
     * Built once in the constructor and attached to every MediaPlayer this wrapper creates; each
     * one updates the state before calling the client callback.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener;

    private MediaPlayer.OnCompletionListener internalCompletionListener;

    private MediaPlayer.OnErrorListener internalErrorListener;

    AudioPlayer() {
        this.internalPreparedListener = new PreparedForwarder(this);
        this.internalCompletionListener = new CompletionForwarder(this);
        this.internalErrorListener = new ErrorForwarder(this);

        this.player = new MediaPlayer();

        this.state = PlayerState.IDLE;
        this.pendingCommand = PlayerCommand.NONE;

        this.dataSourceType = DataSourceType.NONE;
        this.dataSource = "";
        
        // fwd
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
    }

    MediaPlayer player;

    PlayerState state;

    /**
     * Written before the state check in each command method, so it can also name a call that was
     * then rejected.
     */
    PlayerCommand pendingCommand;

    // keeps data source type and location to track
    // current state as per data source type
    DataSourceType dataSourceType;

    // these fields are used to track position
    // for http streams
    String dataSource;
    /**
     * True only after setDataSource(String) with an http, https or rtsp URL, and only until the
     * player first reports a non-zero position.
     */
    boolean trackPosition;
    /**
     * Milliseconds played in runs that have already ended.
     */
    private long accumulatedPlayTime;
    /**
     * Wall-clock time in ms when the current run began, or 0 while the clock is not running.
     */
    long playStartTime;

    /**
     * Recreates the underlying MediaPlayer instance of this class.
     * All previously registered listeners will be re-registered.
     *
     * This is useful when the previous player is in an error state,
     * and you want to provide a fresh MediaPlayer instance for
     * subsequent use.
     */
    public void recreatePlayer() {
        // release existing media player
        this.player.release();

        // re-create
        this.player = new MediaPlayer();

        // The fresh player is IDLE, so the pending command, data source and stream clock are
        // cleared to match it.
        this.setState(PlayerState.IDLE);
        this.pendingCommand = PlayerCommand.NONE;

        this.dataSourceType = DataSourceType.NONE;
        this.dataSource = "";
        // Cleared unconditionally here, while stop and resetPlayer clear the clock only when
        // trackPosition is set.
        this.accumulatedPlayTime = 0;
        this.playStartTime = 0;

        // setup listeners
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);

        // Only non-null callbacks are applied, since the new player starts with none.
        if(this.bufferingUpdateCallback != null) this.player.setOnBufferingUpdateListener(this.bufferingUpdateCallback);
        if(this.infoCallback != null) this.player.setOnInfoListener(this.infoCallback);
        if(this.seekCompleteCallback != null) this.player.setOnSeekCompleteListener(this.seekCompleteCallback);
        if(this.videoSizeCallback != null) this.player.setOnVideoSizeChangedListener(this.videoSizeCallback);
    }

    /**
     * Sets the volume, for the left and right channels
     * @param leftVolume 0.0-1.0
     * @param rightVolume 0.0-1.0
     */
    public void setVolume(float leftVolume, float rightVolume)
    {
        // Like the other commands, the command is recorded as pending before the state is checked.
        setPendingCommand(PlayerCommand.SET_VOLUME);

        if(this.canExecute(PlayerCommand.SET_VOLUME))
            this.player.setVolume(leftVolume, rightVolume);
        else
            throw new IllegalStateException();
    }

    /**
     * Sets current position in milliseconds of a MediaPlayer instance.
     * @param msec current position in milliseconds
     */
    public void seekTo(int msec) {
        setPendingCommand(PlayerCommand.SEEK_TO);

        if(this.canExecute(PlayerCommand.SEEK_TO)) {
            this.player.seekTo(msec);

            // update elapsed position
            if(this.trackPosition) {
                // Seeking resets the stream clock: the target becomes the time already played, and
                // the clock restarts now if playing, or stays stopped so that start begins it. For
                // example, seekTo(30000) while STARTED makes a query 2000 ms later return 32000
                // when the player reports 0.
                this.accumulatedPlayTime = msec;

                if(this.state == PlayerState.STARTED)
                    this.playStartTime = System.currentTimeMillis();
                else
                    this.playStartTime = 0;
            }
        }
        else {
            throw new IllegalStateException();
        }
    }

    final void setPendingCommand(PlayerCommand command)
    {
        // A command whose isSupported returns false leaves the previous pending command in place.
        if(command.isSupported())
            this.pendingCommand = command;
    }

    final void setState(PlayerState state)
    {
        if(state != this.state)
        {
            this.state = state;
        }
    }

    public void setDataSource(String path) throws IOException {
        setPendingCommand(PlayerCommand.SET_DATA_SOURCE);

        // Checked directly against IDLE rather than through canExecute.
        if(this.state == PlayerState.IDLE) {
            try {
                this.player.setDataSource(path);

                this.dataSourceType = DataSourceType.PATH_OR_URL;
                this.dataSource = path;

                // Must come before isStreamUrl, which answers true only when hasActiveSession
                // does, and INITIALIZED is one of the states that method accepts.
                this.setState(PlayerState.INITIALIZED);

                this.trackPosition = this.isStreamUrl();
            } catch (IllegalArgumentException e) {
                // Any failure leaves getState reporting ERROR, and the exception still reaches the
                // caller.
                this.setState(PlayerState.ERROR);
                throw e;
            }
            catch (IllegalStateException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            }
            catch (IOException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            }
        }
        else {
            throw new IllegalStateException();
        }
    }

    /**
     * Like setDataSource(String), for a file descriptor such as an asset's.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        setPendingCommand(PlayerCommand.SET_DATA_SOURCE);

        if(this.state == PlayerState.IDLE) {
            try {
                this.player.setDataSource(fd, offset, length);

                this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
                // A descriptor has no URL whose scheme could be inspected, so position tracking is
                // off.
                this.dataSource = "";
                this.trackPosition = false;

                this.setState(PlayerState.INITIALIZED);
            } catch (IllegalArgumentException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            }
            catch (IllegalStateException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            }
            catch (IOException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            }
        }
        else {
            throw new IllegalStateException();
        }
    }

    /**
     * The prepared callback moves the state on to PREPARED.
     */
    public void prepareAsync() {
        setPendingCommand(PlayerCommand.PREPARE_ASYNC);

        if(this.canExecute(PlayerCommand.PREPARE_ASYNC)) {
            this.player.prepareAsync();
            this.setState(PlayerState.PREPARING);
        }
        else {
            throw new IllegalStateException();
        }
    }

    public void start() {
        setPendingCommand(PlayerCommand.START);

        if(this.canExecute(PlayerCommand.START)) {
            // After the player starts, the stream clock begins only if playStartTime is 0, so a
            // second start during a run keeps the earlier start time.
            this.player.start();

            // a stream's clock runs from here
            if(this.trackPosition && this.playStartTime == 0)
                this.playStartTime = System.currentTimeMillis();

            this.setState(PlayerState.STARTED);
        }
        else {
            throw new IllegalStateException();
        }
    }

    public void stop() {
        setPendingCommand(PlayerCommand.STOP);

        if(this.canExecute(PlayerCommand.STOP)) {
            this.player.stop();

            // update elapsed position
            if(this.trackPosition) {
                // Stopping rewinds the stream clock to zero played time.
                this.playStartTime = 0;
                this.accumulatedPlayTime = 0;
            }

            this.setState(PlayerState.STOPPED);
        }
        else {
            throw new IllegalStateException();
        }
    }

    /**
     * Allowed in every state; the player can't be used afterwards.
     */
    public void release() {
        setPendingCommand(PlayerCommand.RELEASE);

        this.player.release();
        this.setState(PlayerState.RELEASED);
    }

    /**
     * Duration in milliseconds; 0 when the state does not allow the query.
     */
    public int getDuration() {
        setPendingCommand(PlayerCommand.GET_DURATION);

        return this.canExecute(PlayerCommand.GET_DURATION) ?
            this.player.getDuration() :
                0;
    }

    public PlayerState getState() {
        return this.state;
    }

    public void setLooping(boolean looping) {
        setPendingCommand(PlayerCommand.SET_LOOPING);

        if(this.canExecute(PlayerCommand.SET_LOOPING)) {
            this.player.setLooping(looping);
        }
        else {
            throw new IllegalStateException();
        }
    }

    public boolean hasActiveSession() {
        // STARTED counts only while player.isPlaying returns true; IDLE, ERROR, STOPPED and
        // RELEASED give false. Because it goes through isPlaying, calling it also passes
        // IS_PLAYING to setPendingCommand.
        return this.isPlaying() ||
                this.isPaused() ||
                this.state == PlayerState.INITIALIZED ||
                this.state == PlayerState.PREPARING ||
                this.state == PlayerState.PREPARED ||
                this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    public boolean canExecute(PlayerCommand cmd) {
        // The command itself decides whether the current state allows it.
        return cmd.isAllowedIn(this.state);
    }

    public boolean isStreamUrl() {
        if(this.hasActiveSession() &&
                this.dataSourceType == DataSourceType.PATH_OR_URL) {
            String s = this.dataSource;
            return s != null &&
                (
                    (s.length() > 4 && "http:".equalsIgnoreCase(s.substring(0, 5))) ||
                    (s.length() > 5 && "https:".equalsIgnoreCase(s.substring(0, 6))) ||
                    (s.length() > 4 && "rtsp:".equalsIgnoreCase(s.substring(0, 5)))
                );
        }

        return false;
    }

    public boolean isFileUrl() {
        if(this.hasActiveSession() &&
                this.dataSourceType == DataSourceType.PATH_OR_URL) {
            String s = this.dataSource;
            return s != null && s.length() > 4 && "file:".equalsIgnoreCase(s.substring(0, 5));
        }

        return false;
    }

    public boolean isPlaying() {
        setPendingCommand(PlayerCommand.IS_PLAYING);

        return this.canExecute(PlayerCommand.IS_PLAYING) ?
            this.player.isPlaying() :
                false;
    }

    public boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public void pause() {
        setPendingCommand(PlayerCommand.PAUSE);

        if(this.canExecute(PlayerCommand.PAUSE)) {
            this.player.pause();

            // update elapsed position
            if(this.trackPosition && this.playStartTime > 0) {
                // Adds the length of the run that just ended: started at 1000 ms and paused at
                // 4000 ms adds 3000.
                this.accumulatedPlayTime += System.currentTimeMillis() - this.playStartTime;
                this.playStartTime = 0;
            }

            this.setState(PlayerState.PAUSED);
        }
        else {
            throw new IllegalStateException();
        }

    }

    public void resetPlayer() {
        setPendingCommand(PlayerCommand.RESET);

        // Runs in any state and returns the wrapper to IDLE; dataSource and dataSourceType keep
        // their values.
        this.player.reset();

        // update elapsed position
        if(this.trackPosition) {
            this.playStartTime = 0;
            this.accumulatedPlayTime = 0;
        }

        this.setState(PlayerState.IDLE);
    }

    public int getCurrentPosition() {
        setPendingCommand(PlayerCommand.GET_CURRENT_POSITION);

        if(this.canExecute(PlayerCommand.GET_CURRENT_POSITION)) {
            int pos = 0;
            if(this.trackPosition) {
                pos = this.player.getCurrentPosition();

                // With 3000 ms accumulated and a run that started 2000 ms ago, this returns 5000
                // while the player still reports 0.
                if(pos == 0) {
                    // if 0 is returned, use the elapsed time
                    // tracked for the stream, if any
                    if(this.accumulatedPlayTime > 0 || this.playStartTime > 0) {
                        pos += this.accumulatedPlayTime;
                        if(this.playStartTime > 0)
                            pos += (System.currentTimeMillis() - this.playStartTime);
                    }
                }
                else {
                    // the player reports a position itself,
                    // so tracking is no longer needed
                    this.accumulatedPlayTime = 0;
                    this.playStartTime = 0;
                    // Tracking stays off for this source; only a later setDataSource(String) can
                    // turn it on again.
                    this.trackPosition = false;
                }
            }
            else {
                pos = this.player.getCurrentPosition();
            }

            return pos;
        }
        else {
            // Returns 0, as getDuration does, when the state does not allow the query.
            return 0;
        }
    }

    public AudioPlayerBridge getBridge() {
        if(this.bridge == null)
            this.bridge = new AudioPlayerBridge(this);

        return this.bridge;
    }
}
