/*
 * Reacts to the audio cache's broadcasts for the podcast list screen. Status changes, and a
 * finished load of the screen's own cache file, redraw the rows. A download or cache hit for a
 * track of the shown playlist can start playback of that track. Deleting such a track shows a
 * toast. The receiver reads and drives the activity's playlist, service reference and list adapter
 * directly.
 */
package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class PodcastAudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast3412 activity;

		public PodcastAudioCacheServiceReceiver(Podcast3412 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				if (activity.getListAdapter() != null) {
					((BaseAdapter)activity.getListAdapter()).notifyDataSetChanged();
				}
			} else if (   "com.mivorio.dev86290.app230693.AudioCache.broadcast.DOWNLOADED".equals(action)
					   || "com.mivorio.dev86290.app230693.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String sourceUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
				if (sourceUri != null && sourceUri.length() > 0) {
					// Stays -1 when the screen has no playlist or the URI is not one of its
					// tracks, and either case skips playback.
					int trackIndex = -1;
					if (activity.playlist != null) {
						trackIndex = activity.playlist.indexOfUri(sourceUri);
					}
					if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", false)) {
						// If the service is not bound yet, only the intent below runs; the binding
						// made by bindAudioService then attaches the playlist in the connection's
						// onServiceConnected.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.applyPlaylist();
							activity.audioService.setPlayRequested(true);
						}
						// The service is started as well as bound, so it keeps running after the
						// screen unbinds; the track index picks the item within the playlist just
						// handed over.
						Intent playIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.PLAY", null, activity, AudioService.class);
						playIntent.putExtra("com.mivorio.dev86290.app230693.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						activity.bindAudioService();
					}
				}
			} else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.DELETED".equals(action)) {
				String sourceUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
				// Shows a toast only for tracks of the shown playlist and ignores other deletions.
				if (sourceUri != null && sourceUri.length() > 0 && activity.playlist != null) {
                    int trackIndex = activity.playlist.indexOfUri(sourceUri);
					if (trackIndex != -1) {
                        Toast toastRef = Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG);
                        toastRef.show();
					}
				}
			} else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");
				// Only the load of this screen's own cache file counts; loads of other files are
				// ignored.
				if (filename != null && filename.equals(Podcast3412.CACHE_FILENAME)) {
					activity.startCacheStateRefresh();
					if (activity.getListAdapter() != null) {
						((BaseAdapter)activity.getListAdapter()).notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.CANCELLED".equals(action)) {
				
			} else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.ERROR".equals(action)) {
                
			}
		}
	}
