/*
 * Mirrors the audio service's broadcasts onto the podcast list screen, but only while that
 * screen's playlist is the one playing. State changes redraw the rows, position updates move the
 * progress bar and the elapsed-time text, and an error message replaces the track title.
 */
package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class PodcastAudioServiceReceiver extends BroadcastReceiver {
		final Podcast3412 activity;

		public PodcastAudioServiceReceiver(Podcast3412 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Broadcasts about another playlist are dropped entirely, so they never move this
			// screen's progress bar.
			if (activity.isCurrentPlaylistPlaying()) {
				if ("com.mivorio.dev86290.app230693.broadcast.STATE_CHANGED".equals(action)) {
					if (activity.getListAdapter() != null) {
						((BaseAdapter)activity.getListAdapter()).notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev86290.app230693.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.progressBar != null) {
						// A missing extra reads as 0, which resets the bar and shows the formatted
						// zero time.
						int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app230693.extra.SEEK_POSITION", 0);
						activity.progressBar.setProgress(seekPosition);
						activity.setCurrentTimeText(TimeFormat.formatTime(seekPosition));
					}
				} else if ("com.mivorio.dev86290.app230693.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					
				} else if ("com.mivorio.dev86290.app230693.broadcast.TRACK_CHANGED".equals(action)) {
					
				} else if ("com.mivorio.dev86290.app230693.broadcast.ERROR".equals(action)) {
					String errorText = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.ERROR_MESSAGE");
					if (errorText != null) {
						activity.setTrackTitle(errorText);
					}
				}
			}
		}
	}
