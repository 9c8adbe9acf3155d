/*
 * Error listener registered on AudioPlayer's MediaPlayer; it marks the owner ERROR, then returns
 * the owner's errorCallback result, or false when none is set.
 */
package com.mivorio.dev86290.app230693;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final AudioPlayer owner;

    ErrorForwarder(AudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // set state
        this.owner.setState(PlayerState.ERROR);

        // forward
        return this.owner.errorCallback != null ?
            this.owner.errorCallback.onError(mp, what, extra) :
                false;
    }};
