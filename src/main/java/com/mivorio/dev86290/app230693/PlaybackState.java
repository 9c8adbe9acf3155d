/*
 * Four playback states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev86290.app230693;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused;
}
