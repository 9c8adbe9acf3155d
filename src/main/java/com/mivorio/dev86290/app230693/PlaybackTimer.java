package com.mivorio.dev86290.app230693;

/**
 * When the current playback started (wall clock, ms); the service's notification shows it.
 */
final class PlaybackTimer {
    long startTime = System.currentTimeMillis();

    void reset() {
        this.startTime = System.currentTimeMillis();
    }
}
