package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Each branch acts only on the file in loadingFile and then
 * clears it, so a result for an older or abandoned load is dropped.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// whenever we receive a message from anybody, it indicates
		// the end of a load operation
		if ("com.mivorio.dev86290.app230693.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			// get the filename from which we attempted to load
			String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");
			
			// On LOADED, cache is replaced by the map from the extra, so the listener has to be
			// attached again to the new map.
			if (null == file
			|| !file.equals(this.service.loadingFile))
				return;
			
			// if we succeeded, flag the filename to our cache
			this.service.loadedFile = file;
			
			// record the cache
			this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app230693.extra.AUDIO_CACHE");
						
			// are we doing a swap?
			if (file.equals(this.service.pendingFile))
				this.service.pendingFile = "";
			
			// let the cache forward events to us
			this.service.cache.setListener(new CacheStateForwarder(this));

			// then flag the world as loaded
			this.service.broadcastLoaded(file);
			
			// reset loader status
			this.service.loading = false;
			// loadingFile is cleared last, after LOADED has been broadcast.
			this.service.loadingFile = "";
		}
		else
			if ("com.mivorio.dev86290.app230693.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{
				// get the filename for which the loading was cancelled
				String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");
				if (null == file
				|| !file.equals(this.service.loadingFile))
					return;
				
				// notify the world
				this.service.broadcastCancelled(file);
				
				// reset loader status
				this.service.loading = false;
				this.service.loadingFile = "";
			}
			else
				if ("com.mivorio.dev86290.app230693.AudioCacheLoader.broadcast.ERROR".equals(action))
				{
					// get the filename for which the error occurred
					String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");

					if (null == file
					|| !file.equals(this.service.loadingFile))
						return;

					// notify the world
					this.service.broadcastError();
					
					// reset loader status
					this.service.loading = false;
					this.service.loadingFile = "";
				}
	}

}
