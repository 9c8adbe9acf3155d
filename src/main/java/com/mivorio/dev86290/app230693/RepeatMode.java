package com.mivorio.dev86290.app230693;

/**
 * What a Playlist does at a track's end and at the list's ends: OFF stops at the last track,
 * ONE_TRACK repeats the track that ended, ALL_TRACKS wraps around.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS;
}
