/*
 * Broadcast receiver tied to one Podcast3412 screen. It tells the two result broadcasts of
 * SetRingtoneService apart by their action string: ringtone set, or error.
 */
package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PodcastSetRingtoneReceiver extends BroadcastReceiver {
		final Podcast3412 activity;
		
		public PodcastSetRingtoneReceiver(Podcast3412 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (SetRingtoneService.ACTION_RINGTONE_SET.equals(action)) {
				
			} else if (SetRingtoneService.ACTION_ERROR.equals(action)) {
				
			}
		}
	}
