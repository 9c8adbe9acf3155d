package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into cache states and AudioCache broadcasts. Only URIs already
 * in the cache, put there as QUEUED by startDownload, are handled; all others are ignored.
 */
public class AudioCacheFileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * service.cache is used without a null check; onDestroy unregisters this receiver before it
	 * sets cache to null.
	 */
	final AudioCacheService service;
	
	public AudioCacheFileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// DOWNLOADING is checked in its own if, and the rest in an else chain; each action matches
		// only one branch. CANCELLED only records the state and sends no broadcast.
		String action = intent.getAction();
		// handle FileDownloader.DOWNLOADING
		if ("com.mivorio.dev86290.app230693.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			// get the key by which the item is cached 
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
						
			// if everything is valid, do the tests
			if (null == fromUri
			|| 0 >= fromUri.length()
			|| !this.service.cache.hasKey(fromUri))
				return;
					
			// get the path that the item is downloading to
			String toPath = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.TO_PATH");
				
			// record the file as downloading in the cache
			this.service.cache.setState(fromUri, CacheState.DOWNLOADING);
				
			// and pass the status up the line
			this.service.broadcastDownloading(fromUri,toPath);
		}
		
		// handle FileDownloader.DOWNLOADED
		if ("com.mivorio.dev86290.app230693.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			// get the key by which the item is cached
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");

			// if everything is valid, do the tests
			if (null == fromUri
			|| 0 >= fromUri.length()
			|| ! this.service.cache.hasKey(fromUri))
				return;
			
			// get the path we downloaded to
			String toPath = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.TO_PATH");
			
			// record the file as downloaded in the cache
			this.service.cache.setDownloaded(fromUri, true);
			// The true flag marks the entry as downloaded; deleteFile sets it back to false when
			// the file is found missing.
			this.service.cache.setState(fromUri, CacheState.DOWNLOADED);
			
			// get whether we should autoplay it, if we were asked
			// and pass that up the line
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", false);
			// autoplay is the value startDownload put into the download intent, defaulting to
			// false.
			this.service.broadcastDownloaded(fromUri,toPath,autoplay);
		}
		else
			// handle FileDownloader.CANCELLED
			if ("com.mivorio.dev86290.app230693.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				// get the key by which the item is cached
				String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
				
				// if everything is valid, do the tests
				if (null == fromUri
				|| 0 >= fromUri.length()
				|| ! this.service.cache.hasKey(fromUri))
					return;

				// record the "cancelled" item in the cache
				this.service.cache.setState(fromUri, CacheState.CANCELLED);
			}
			else
				// handle FileDownloader.ERROR
				if ("com.mivorio.dev86290.app230693.FileDownloader.broadcast.ERROR".equals(action))
				{
					// get the key by which the item is cached
					String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");

					// if everything is valid, do the tests
					if (null == fromUri
					|| 0 >= fromUri.length()
					|| ! this.service.cache.hasKey(fromUri))
						return;

					// record the "error" item in the cache
					this.service.cache.setState(fromUri, CacheState.ERROR);

					// get the error message and pass it upstream
					String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.ERROR_MESSAGE");
					// A non-empty message is sent in the FILE extra through broadcastFileError;
					// otherwise the generic error with an empty FILE goes out.
					if (null != errorMessage
					&& 0 < errorMessage.length())
						this.service.broadcastFileError(errorMessage);
					else
						this.service.broadcastError();
				}
	}

}
