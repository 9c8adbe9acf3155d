package com.mivorio.dev86290.app230693;

import java.util.Locale;

/**
 * Kind of source of an AudioItem. The Podcast3412_track_types tokens name these constants in
 * lower case; a token that names none of them gives UNSUPPORTED.
 */
public enum AudioSourceType {
    /** A URI or path, remote (http, https, rtsp) or local. */
    URI,
    /** A file in the playlist's assets folder. */
    ASSET,
    /** A file on the device. */
    FILE,
    /** A live stream, which can be neither downloaded nor kept. */
    STREAM,
    /** A type token that no other constant knows. */
    UNSUPPORTED;

    boolean isStream() {
        return this == STREAM;
    }

    /** An empty or missing token gives the default, URI. */
    static AudioSourceType fromToken(String token) {
        if (token == null || token.trim().length() == 0) {
            return URI;
        }
        try {
            return valueOf(token.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return UNSUPPORTED;
        }
    }
}
