/*
 * An AudioService for the soundboard that maps its own intent actions onto the inherited playback
 * commands and leaves most callbacks empty. onStartCommand compares the incoming action with each
 * action string and dispatches to handlePlay, pause, skip, stop, rewind or handleUrl; any other
 * action is ignored. Playing a sound that is already playing first seeks back to its start. Once
 * the player is prepared, the state becomes Playing and playback begins. Audio focus is requested
 * for transient use with ducking allowed.
 */
package com.mivorio.dev86290.app230693;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	final int getMediaType() { return 1; }
	@Override
	final int getSourceType() { return 2; }
	@Override
	public final String getActionPlay() { return "com.mivorio.dev86290.app230693.soundboard.action.PLAY"; }
	@Override
	public final String getActionPause() { return "com.mivorio.dev86290.app230693.soundboard.action.PAUSE"; }
	@Override
	public final String getActionStop() { return "com.mivorio.dev86290.app230693.soundboard.action.STOP"; }
	@Override
	public final String getActionSkip() { return "com.mivorio.dev86290.app230693.soundboard.action.SKIP"; }
	@Override
	public final String getActionRewind() { return "com.mivorio.dev86290.app230693.soundboard.action.REWIND"; }

	@Override
	protected final void onCompletion() {
	}

	@Override
	protected final void onProgressUpdate(String uri, long position) {
	}

	@Override
	protected final void onStatusChanged(String status) {
	}
	

	@Override
	final void requestAudioFocus() {
		// Asks only when focus is not already held and a controller exists; if the request is
		// refused the state is left as it was, so the next call asks again.
		if (audioFocusState != AudioFocusState.Focused && focusController != null) {
			if (focusController.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK))
				audioFocusState = AudioFocusState.Focused;
		}
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new ServiceBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Called when the player finishes preparing: the state and status text change before
		// playback starts.
		setPlaybackState(PlaybackState.Playing);
		updateStatus(getTrackTitle() + " (playing)");
		startPlayback();
	}

	@Override
	protected final void onResetState() {
	}

	@Override
	protected final void onCleanup() {
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle Intents we receive
		final String action = intent.getAction();
        if(action.equals(getActionPlay()))
        	handlePlay(intent);
        else
        if(action.equals(getActionPause()))
        	pause();
        else
        if(action.equals(getActionSkip()))
        	skip();
        else
        if(action.equals(getActionStop()))
        	stop();
        else
        if(action.equals(getActionRewind()))
        	rewind();
        else
        if(action.equals("com.mivorio.dev86290.app230693.soundboard.action.URL"))
        	handleUrl(intent);

        // START_NOT_STICKY means that if the system kills the service, it is not restarted until a
        // new intent arrives.
        return START_NOT_STICKY;
    }

	@Override
	final void handlePlay(Intent intent) {
    	// Restart the sound from the beginning if it is already playing
    	if (playbackState == PlaybackState.Playing && player != null
    			&& player.canExecute(PlayerCommand.SEEK_TO))
    		player.seekTo(0);
    	// The parent then handles the intent as a normal play request.
    	super.handlePlay(intent);
	}
	
	@Override
	protected final void onResume() {
	}

}
