package com.mivorio.dev86290.app230693;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the podcast list to the audio cache service: loads the cache file, whose LOADED broadcast
 * starts the state refresh, and lets the list rows show each item's cache state.
 */
final class AudioCacheConnection implements ServiceConnection {
    final Podcast3412 activity;

    AudioCacheConnection(Podcast3412 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.audioCacheConnected = true;
        if (activity.audioCacheService != null) {
            activity.audioCacheService.switchCacheFile(Podcast3412.CACHE_FILENAME);
            PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.setStatusSource(activity.audioCacheService);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.audioCacheConnected = false;
        activity.audioCacheService = null;
    }
}
