/*
 * Completion listener registered on AudioPlayer's MediaPlayer; it marks the owner
 * PLAYBACK_COMPLETED, then calls the owner's completionCallback if one is set.
 */
package com.mivorio.dev86290.app230693;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final AudioPlayer owner;

    CompletionForwarder(AudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // set state
        this.owner.setState(PlayerState.PLAYBACK_COMPLETED);

        // forward
        if(this.owner.completionCallback != null) {
            this.owner.completionCallback.onCompletion(mp);
        }
    }};
