/*
 * Lifecycle states that AudioPlayer tracks, set by its commands and forwarder callbacks.
 */
package com.mivorio.dev86290.app230693;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,

    PREPARING,
    PREPARED,

    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,

    PAUSED,
    RELEASED
}
