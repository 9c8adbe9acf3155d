package com.mivorio.dev86290.app230693;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Binds the podcast list to the audio service: hands the list's playlist to the service and
 * refreshes the rows with the service's play state.
 */
public class PodcastAudioServiceConnection implements ServiceConnection {
    final Podcast3412 activity;

    public PodcastAudioServiceConnection(Podcast3412 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.audioServiceConnected = true;
        activity.audioServiceConnecting = false;
        activity.attachPlaylistToService(activity.playlist);
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.audioService = null;
        activity.audioServiceConnected = false;
        activity.audioServiceConnecting = false;
    }
}
