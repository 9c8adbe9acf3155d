/*
 * Holds the AudioPlayer that created it through getBridge.
 */
package com.mivorio.dev86290.app230693;

public final class AudioPlayerBridge {

    final AudioPlayer owner;

    public AudioPlayerBridge(AudioPlayer owner) {
        this.owner = owner;
    }

}
