package com.mivorio.dev86290.app230693;

/**
 * Order in which PlaylistExpander lays out the tracks; MANUAL keeps the order they are given in.
 */
enum SortMode {
    MANUAL;
}
