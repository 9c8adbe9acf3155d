package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results. Saved, cancelled and error all end a save the same way:
 * broadcast, clear savingFile, then load pendingFile if switchCacheFile queued a switch. As a result, a
 * failed save still switches caches.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// whenever we receive a message from anybody, it indicates
		// the end of a save operation
		if ("com.mivorio.dev86290.app230693.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			// get the filename into which we attempted to save
			String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");
			
			// Results for any file other than savingFile are ignored.
			if (null == file
			|| !file.equals(this.service.savingFile))
				return;
			
			// then flag the world as saved
			this.service.broadcastSaved(file);
			
			// reset saver status
			this.service.saving = false;
			this.service.savingFile = "";

			// see if we have an item to swap in
			if (null != service.pendingFile
			&& 0 < service.pendingFile.length())
			{
				// if so, do it
				this.service.loadCache(this.service.pendingFile);
				// Clearing it here keeps a later save end from loading it again.
				this.service.pendingFile = "";
			}
		}
		else
			if ("com.mivorio.dev86290.app230693.AudioCacheSaver.broadcast.CANCELLED".equals(action))
			{
				// get the filename for which the saving was cancelled
				String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");
				if (null == file
				|| !file.equals(this.service.savingFile))
					return;
				
				// notify the world
				this.service.broadcastCancelled(file);
				
				// reset saver status
				this.service.saving = false;
				this.service.savingFile = "";

				// see if we have an item to swap in
				if (null != service.pendingFile
				&& 0 < service.pendingFile.length())
				{
					// if so, do it
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
			else
				if ("com.mivorio.dev86290.app230693.AudioCacheSaver.broadcast.ERROR".equals(action))
				{
					// get the filename for which the error occurred
					String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");

					// The error goes out through broadcastError, without a filename.
					if (null == file
					|| !file.equals(this.service.savingFile))
						return;

					// notify the world
					this.service.broadcastError();
					
					// reset saver status
					this.service.saving = false;
					this.service.savingFile = "";

					// see if we have an item to swap in
					if (null != service.pendingFile
					&& 0 < service.pendingFile.length())
					{
						// if so, do it
						this.service.loadCache(this.service.pendingFile);
						this.service.pendingFile = "";
					}
				}
	}

}
