/*
 * Prepared listener registered on AudioPlayer's MediaPlayer; it marks the owner PREPARED, then
 * calls the owner's preparedCallback if one is set.
 */
package com.mivorio.dev86290.app230693;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final AudioPlayer owner;

    PreparedForwarder(AudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // set state
        this.owner.setState(PlayerState.PREPARED);

        // forward
        if(this.owner.preparedCallback != null) {
            this.owner.preparedCallback.onPrepared(mp);
        }
    }};
