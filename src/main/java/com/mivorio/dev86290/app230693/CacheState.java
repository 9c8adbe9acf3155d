package com.mivorio.dev86290.app230693;

import android.content.Context;

/**
 * State of one entry of the audio cache. NONE stands for "no entry" or "no cache"; it has no label.
 */
public enum CacheState {
    NONE(0),
    QUEUED(R.string.cache_state_queued),
    DOWNLOADING(R.string.cache_state_downloading),
    DOWNLOADED(R.string.cache_state_downloaded),
    PLAYING(R.string.cache_state_playing),
    STREAMING(R.string.cache_state_streaming),
    PAUSED(R.string.cache_state_paused),
    STOPPED(R.string.cache_state_stopped),
    READY(R.string.cache_state_ready),
    CANCELLED(R.string.cache_state_cancelled),
    ERROR(R.string.cache_state_error);

    private final int labelId;

    CacheState(int labelId) {
        this.labelId = labelId;
    }

    /** The status label shown for this state; empty for NONE. */
    public String getDisplayName(Context context) {
        return labelId != 0 ? context.getString(labelId) : "";
    }
}
