package com.mivorio.dev86290.app230693;

/**
 * What caused a track change: MANUAL is the user asking for the next track, COMPLETION the end of
 * the current one (which RepeatMode.ONE_TRACK answers by staying on it).
 */
enum ChangeSource {
    MANUAL,
    COMPLETION;
}
