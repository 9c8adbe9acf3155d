package com.mivorio.dev86290.app230693;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements DataCache
{
	CacheListener listener;
	/**
	 * While set, a save request for the same name is ignored; loadingFile plays the same role for
	 * loads.
	 */
	String savingFile;
	boolean saving;
	private AudioCacheSaverReceiver saverReceiver;
	String loadingFile;
	boolean loading;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Empty means no cache file is loaded yet, so switchCacheFile loads directly instead of saving first.
	 */
	String loadedFile = "";
	/**
	 * This is the file to load once the current save ends; empty means none.
	 */
	String pendingFile = "";
	DataCache cache = new AudioCacheMap();
	
	private AudioCacheFileDownloaderReceiver downloaderReceiver;

	private final Handler handler = new Handler();
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of
		// these receivers. Older releases only have the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	
	@Override
	public final CacheItem getCacheItem(String key)
	{
		// With no cache, as after onDestroy, lookups return empty values instead of null.
		return (null != cache)?
			cache.getCacheItem(key):CacheItem.empty();
	}
	
	@Override
	public final String getCacheFolder()
	{
		return (null != cache)?
			cache.getCacheFolder():"";
	}

	@Override
	public final void setListener(CacheListener listener)
	{
		// Only one listener is kept; a later call replaces the previous one.
		this.listener = listener;
	}

	@Override
	public final void setPosition(String key, int value)
	{
		if (null != cache)
			cache.setPosition(key, value);		
	}

	@Override
	public final void setStateAtPosition(String key, int value, CacheState state)
	{
		if (null != cache)
			cache.setStateAtPosition(key, value, state);		
	}
	
	@Override
	public final void setState(String key, CacheState state)
	{
		if (null != cache)
			cache.setState(key, state);		
	}

	@Override
	public final void setCachedFilePath(String key, String value)
	{
		if (null != cache)
			cache.setCachedFilePath(key, value);		
	}
	
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI",fromUri);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.TO_PATH",toPath);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY",autoplay);		
		sendBroadcast(intent);
	}

	@Override
	public final void setDownloaded(String key, boolean value)
	{
		if (null != cache)
			cache.setDownloaded(key, value);		
	}
	
	/**
	 * Returns true when an existing local copy was reported with ALREADY_IN_CACHE or a download
	 * was handed to FileDownloader. Returns false for a null cache, an empty URI or no network.
	 */
	public final boolean startDownload(String fromUri, boolean overwrite, boolean bAutoplay)
	{
		// If there is no URI to download from or we don't have a cache,
		// we're done.
		if (null == cache
		|| null == fromUri
		|| 0 >= fromUri.length())
			return false;
		
		// If we did not ask to overwrite an existing copy of the file and 
		// there is a file that is referenced in the cache by this key,
		// we're done.
		if (!overwrite
		&& cache.isDownloaded(fromUri))
		{
			// get the intended local destination path
			String toPath = cache.getCachedFilePath(fromUri);
			// see if the file already exists locally
			if (new File(toPath).exists())
			{
				// if so, mark it ready...
				cache.setState(fromUri, CacheState.READY);

				// send broadcast message
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI",fromUri);
				intent.putExtra("com.mivorio.dev86290.app230693.extra.TO_PATH",toPath);
				intent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY",bAutoplay);		
				sendBroadcast(intent);
				
				// ...and we're done
				return true;
			}
		}
		
		// If there's no network connection, we're done
		if (!ConnectivityUtil.isNetworkAvailable())
			return false;			
					
		// set item to "queued" in the cache
		cache.setState(fromUri, CacheState.QUEUED);
		
		// ensure the cache directory exists
		new File(cache.getCacheFolder()).mkdirs();
		
		// get the local destination file and store that underneath
		// the source uri in the cache
		String toPath = cache.getLocalPath(fromUri);
		// The local path is stored under the URI key. The intent below reads it back, and
		// deleteFile and the existing-copy check rely on it.
		cache.setCachedFilePath(fromUri, toPath);
		
		// create the downloading intent
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI",fromUri);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.TO_PATH",cache.getCachedFilePath(fromUri));
		intent.putExtra("com.mivorio.dev86290.app230693.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY",bAutoplay);
		// The downloader always gets OVERWRITE false; the overwrite argument only decides whether
		// the existing-copy check above runs.
		intent.putExtra("com.mivorio.dev86290.app230693.extra.OVERWRITE",false);

		// don't allow downloading html files
		ArrayList<String> list = new ArrayList<String>();
		list.add("text/html");
		intent.putStringArrayListExtra("com.mivorio.dev86290.app230693.extra.UNACCEPTABLE_MIME_TYPES",list);
		
		// start the downloader
		startService(intent);
		
		// that's all for now
		return true;
	}

	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The generic error carries an empty FILE extra.
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILE","");
		sendBroadcast(intent);
	}

	/** Called by the cache listeners on each item state change: broadcasts it. */
	final void onItemStateChanged(String key, CacheState state)
	{
		broadcastStatusChange(key, state);
	}

	final void broadcastStatusChange(String key, CacheState newState)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state travels as its enum name, so receivers can rebuild it with CacheState.valueOf.
		intent.putExtra("com.mivorio.dev86290.app230693.extra.STATUS",newState.name());
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILE",key);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI",fromUri);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.TO_PATH",toPath);
		sendBroadcast(intent);
	}

	@Override
	public final boolean hasKey(String key)
	{
		return (null != cache)?
			cache.hasKey(key):false;
	}

	final void broadcastDeleted(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI",fromUri);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.TO_PATH",toPath);
		sendBroadcast(intent);
	}
	
	@Override
	public final boolean isDownloaded(String key)
	{
		return (null != cache)?
			cache.isDownloaded(key):false;
	}

	@Override
	public final int getPosition(String key)
	{
		// -1 stands for having no cache.
		return (null != cache)?
			cache.getPosition(key):-1;
	}

	final void broadcastErrorMessage(String key, String errorMessage)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.ERROR_MESSAGE",errorMessage);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILE",key);
		sendBroadcast(intent);
	}

	@Override
	public final CacheState getState(String key)
	{
		return (null != cache)?
			cache.getState(key):CacheState.NONE;
	}

	@Override
	public final String getCachedFilePath(String key)
	{
		return (null != cache)?
			cache.getCachedFilePath(key):"";
	}

	@Override
	public final String getFilePath(String key)
	{
		return (null != cache)?
			cache.getFilePath(key):"";
	}

	@Override
	public final String getLocalPath(String key)
	{
		return (null != cache)?
			cache.getLocalPath(key):"";
	}

	/**
	 * The whole map goes to AudioCacheSaver as a parcelable extra. savingFile is set before the
	 * service starts, so a repeated request for the same file is ignored until the saver receiver
	 * clears it. A different file is not blocked.
	 */
	final void saveCache(String file)
	{
		// ignore null or empty filenames and
		// refuse to save a file that is already being saved
		if (null == file
		|| 0 >= file.length())
			return;
		
		if (null == cache
		|| file.equals(savingFile))
			return;
		
		Intent intent = new Intent(this, AudioCacheSaver.class);
		// The cast requires cache to be an AudioCacheMap; any other DataCache implementation
		// throws ClassCastException here.
		intent.putExtra("com.mivorio.dev86290.app230693.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILENAME", file);
		saving = true;
		savingFile = file;
		
		startService(intent);		
	}

	/**
	 * This uses the same guard as saveCache, keyed on loadingFile. The loaded map arrives later
	 * through the loader receiver, which replaces cache.
	 */
	final void loadCache(String file)
	{
		// ignore null or empty filenames and
		// refuse to load a file that is already being loaded
		if (null == file
		|| 0 >= file.length())
			return;
		
		if (null == cache
		|| file.equals(loadingFile))
			return;
		
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILENAME", file);
		loading = true;
		loadingFile = file;
		
		startService(intent);
		
		// Loading the pending file itself clears it, so a later save end does not load it a second
		// time.
		if (file.equals(pendingFile))
			pendingFile = "";
	}

	/**
	 * Switches cache files. With nothing loaded, the file is loaded directly, and the same file
	 * only clears any pending switch. A different file is kept in pendingFile while the current
	 * cache is saved first; the saver receiver loads it once that save ends. loadedFile keeps the
	 * old name until LOADED arrives.
	 */
	public final void switchCacheFile(String file)
	{
		// ignore null or empty filenames
		if (null == file
		|| 0 >= file.length())
			return;
		
		if (null != loadedFile
		&& 0 != loadedFile.length())
		{
			if (file.equals(loadedFile))
				pendingFile = "";
			else
			{
				pendingFile = file;
				saveCache(loadedFile);
			}
		}
		else
			loadCache(file);		
	}

	/**
	 * Only a DOWNLOADING item gets a cancel request; QUEUED and every other state return without
	 * doing anything.
	 */
	public final void cancelDownload(String fromUri)
	{
		// if there is no URI to download from or we don't have a cache,
		// we're done.
		if (null == cache
		|| null == fromUri
		|| 0 >= fromUri.length())
			return;
		
		// get the status of the item
		CacheState s = cache.getState(fromUri);
		
		if (s == CacheState.QUEUED)
			return;
		
		if (s == CacheState.DOWNLOADING)
		{
			Intent intent = new Intent("com.mivorio.dev86290.app230693.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
			intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", fromUri);
			startService(intent);	
		}
	}

	/**
	 * Returns true whenever the entry was found, whether the path was unset, a DeleteTask was
	 * started, or the file was already gone. The task reports back through DeleteFileCallback.
	 */
	public final boolean deleteFile(String fromUri)
	{
		// If there is no URI to download from or we don't have a cache,
		// we're done.
		if (null == cache
		|| null == fromUri
		|| 0 >= fromUri.length())
			return false;
		
		// If there's no network connection, we're done
		if (!ConnectivityUtil.isNetworkAvailable())
			return false;			
					
		// If we don't have the file referenced in the cache
		// we're done.
		if (!cache.isDownloaded(fromUri))
			return false;
		
		// get the destination path from the cache
		String toPath = cache.getCachedFilePath(fromUri);
		
		// nothing to delete if it is not set
		if (null == toPath
		|| 0 >= toPath.length())
			return true;
		
		// ensure that the referenced item does indeed exist
		if (new File(toPath).exists())
			new DeleteTask(new DeleteFileCallback(this,fromUri,toPath)).execute(toPath);
		else
		{
			// If we're visiting a cache entry that indicates
			// that the file has been downloaded, we need to change it
			cache.setDownloaded(fromUri, false);
			cache.setState(fromUri, CacheState.READY);
		}
		return true;
	}

	final void broadcastSaved(String file)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILENAME", file);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String file)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILENAME", file);
		sendBroadcast(intent);
		
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}
	
	/**
	 * A null cache or the EMPTY_CACHE sentinel is replaced with a fresh map. Each receiver is
	 * registered only while its field is null, and the matching saving or loading flags are reset
	 * at the same time.
	 */
	@Override
	public void onCreate()
	{
		// if we don't have any kind of cache, create one
		if (null == cache
		|| cache == AudioCacheMap.EMPTY_CACHE)
			cache = new AudioCacheMap();
		
		// let the cache forward events to us
		cache.setListener(new AudioCacheServiceListener(this));
		
		IntentFilter filter;
		if (null == downloaderReceiver)
		{
			// create an initial filter aimed at the downloaded action
			filter = new IntentFilter("com.mivorio.dev86290.app230693.FileDownloader.broadcast.DOWNLOADED");

			// add the downloading action to it
			filter.addAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.DOWNLOADING");

			// add the cancelled action to it
			filter.addAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.CANCELLED");
				
			// add the error action to it
			filter.addAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.ERROR");
	
			// set the receiving category
			filter.addCategory(Intent.CATEGORY_DEFAULT);
					
			// create a new receiver instance
			downloaderReceiver = new AudioCacheFileDownloaderReceiver(this);
			
			// use it to register the filter
			if (null != downloaderReceiver)
				registerAppReceiver(downloaderReceiver,filter);
		}
		
		if (null == saverReceiver)
		{
			// new filter for AudioCacheSaver (saved cache)
			filter = new IntentFilter("com.mivorio.dev86290.app230693.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev86290.app230693.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app230693.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (null != saverReceiver)
			{
				registerAppReceiver(saverReceiver,filter);
				
				// reset saver status
				saving = false;
				savingFile = "";
			}
		}
		if (null == loaderReceiver)
		{
			// new filter for AudioCacheLoader (loaded cache)
			filter = new IntentFilter("com.mivorio.dev86290.app230693.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app230693.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app230693.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (null != loaderReceiver)
			{
				registerAppReceiver(loaderReceiver,filter);

				// reset loader status
				loading = false;
				loadingFile = "";
			}
		}	
	}
	
	/**
	 * Receivers are unregistered and the saving and loading flags are cleared before the final
	 * save. This means the duplicate-save guard in saveCache cannot skip that save. No SAVED
	 * result is handled afterwards, because the saver receiver is already gone.
	 */
	@Override
	public void onDestroy()
	{
		if (null != downloaderReceiver)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (null != saverReceiver)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			
			// reset saver status
			saving = false;
			savingFile = "";
		}
		if (null != loaderReceiver)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;

			// reset loader status
			loading = false;
			loadingFile = "";
		}
		// This must run before cache is set to null, because saveCache returns early on a null
		// cache. An empty loadedFile, meaning nothing was loaded, makes it a no-op.
		saveCache(loadedFile);
		
		if (null != cache)
			cache.setListener(null);
		// From here on every DataCache method of this service returns its default: "", -1, false,
		// NONE or an empty item.
		cache = null;
	}
	
	/**
	 * START only brings the service up. START_NOT_STICKY means the system does not recreate the
	 * service after killing it. A missing or empty FILENAME falls back to the default cache file
	 * name.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		final String action = intent.getAction();
		if (action.equals("com.mivorio.dev86290.app230693.AudioCache.action.START"))
			return Service.START_NOT_STICKY;
		
		if (action.equals("com.mivorio.dev86290.app230693.AudioCache.action.SAVE_CACHE"))
		{
			// save file was either specified or is the default
			String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");				
			if (null == file
			|| 0 >= file.length())
				file = "com.mivorio.dev86290.app230693_cache.dat";
			
			saveCache(file);
		}
		
		if (action.equals("com.mivorio.dev86290.app230693.AudioCache.action.LOAD_CACHE"))
		{
			// load file was either specified or is the default
			String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");				
			if (null == file
			|| 0 >= file.length())
				file = "com.mivorio.dev86290.app230693_cache.dat";
			
			loadCache(file);
		}
		
		if (action.equals("com.mivorio.dev86290.app230693.AudioCache.action.SET_ITEM"))
		{
			// nothing to do for this action
		}
		
		if (action.equals("com.mivorio.dev86290.app230693.AudioCache.action.DOWNLOAD"))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app230693.extra.OVERWRITE",false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY",false);
			startDownload(fromUri,overwrite,autoplay);
		}
		
		if (action.equals("com.mivorio.dev86290.app230693.AudioCache.action.DELETE"))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
			deleteFile(fromUri);
		}
				
		return Service.START_NOT_STICKY;
	}

	/**
	 * Returning true makes the system call onRebind when clients bind again after all have
	 * unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		return true;
	}
	
	final void broadcastCancelled(String file)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILENAME", file);
		sendBroadcast(intent);		
	}

	final void broadcastFileError(String file)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app230693.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app230693.extra.FILE", file);
		sendBroadcast(intent);		
	}
}
