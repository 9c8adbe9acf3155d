package com.mivorio.dev86290.app230693;

/**
 * Callback of the YouTube player screen: called on the UI thread after each player state change.
 */
interface PlayerListener {

    void onEvent();
}
