/*
 * A package-private enum with two constants, STREAM and DOWNLOAD_AND_PLAY, and no behaviour.
 */
package com.mivorio.dev86290.app230693;

enum PlayMode {
    STREAM,
    DOWNLOAD_AND_PLAY;
}
