/*
 * Applies the playlist manager's results to the podcast list screen. A loaded or expanded playlist
 * arrives as a Parcelable and becomes the activity's playlist, with repeat off and the screen's
 * play order. It is attached to the service and shown, and saved only when it was loaded. If the
 * service had no playlist, or one with the old playlist's id, the new playlist is pushed into it.
 * An expansion result or an expansion error hides the refresh indicator.
 */
package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PodcastPlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast3412 activity;

        public PodcastPlaylistManagerReceiver(Podcast3412 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // restart is decided against the screen's old playlist, before it is replaced
                // below, so a service playing a different list keeps that list.
                boolean restart = false;
                if (    activity.audioService != null 
                     && (   activity.audioService.getPlaylist() == null
                         || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                    restart = true;
                }
                // Repeat is forced OFF and the play order is taken from the screen, overriding the
                // modes carried in the parcel; setPlayOrder also drops any shuffled order already
                // built.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlayOrder playOrder = activity.getPlayOrder();
                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST");
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.attachPlaylistToService(activity.playlist);
                    activity.updateListView(activity.getListView());
                    // Only the loaded path saves; the expanded path below does not.
                    activity.savePlaylist();
                    // For example, if the service holds a playlist with id X and the screen's old
                    // playlist also had id X, the freshly loaded X replaces the service's copy.
                    if (restart) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                    activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            } else if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean restart = false;
                if (    activity.audioService != null 
                     && (   activity.audioService.getPlaylist() == null
                         || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                    restart = true;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlayOrder playOrder = activity.getPlayOrder();
                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.PLAYLIST");
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.attachPlaylistToService(activity.playlist);
                    activity.updateListView(activity.getListView());
                    if (restart) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                    activity.invalidateOptionsMenu();
                }

                // Hidden even when the parcel held no playlist.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                
            } else if ("com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorKindName = intent.getStringExtra("com.mivorio.dev86290.app230693.PlaylistManager.extra.STATUS");
                if (errorKindName != null) {
                    PlaylistStatus errorKind = PlaylistStatus.valueOf(errorKindName);
                    // Only ERROR_EXPANDING has an effect; other error kinds leave the screen as it
                    // is.
                    switch(errorKind) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
	}
