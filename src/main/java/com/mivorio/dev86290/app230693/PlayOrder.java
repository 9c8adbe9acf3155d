package com.mivorio.dev86290.app230693;

/**
 * Order in which a Playlist moves from track to track.
 */
enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE;
}
