package com.mivorio.dev86290.app230693;

/**
 * Status of Podcast3412_PlaylistManager, kept in its preferences and sent by name in its
 * broadcasts.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING;
}
