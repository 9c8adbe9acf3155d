/*
 * Background task that brings each playlist item's cache record into line with the device and the
 * player. It clears the downloaded flag when storage is gone or the file is missing, and starts
 * queued downloads when a network is available. It also sets the PLAYING, STREAMING, PAUSED or
 * STOPPED state from the audio service. doInBackground reports whether any record changed, and
 * onPostExecute then asks the list adapter to redraw. Without an audio service only the downloaded
 * flag is checked.
 */
package com.mivorio.dev86290.app230693;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask
{
  final Podcast3412 podcast;

  public CacheStateRefreshTask(Podcast3412 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // doInBackground always returns a Boolean, so this cast and unboxing hold.
    Boolean changed = (Boolean) result;
    if (!this.isCancelled() && changed)
    {
      BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
      if (adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  protected final Object doInBackground(Object[] unused)
  {
    boolean changed = false;

    // Without both a playlist and a cache service nothing is checked, and false is returned, so no
    // redraw happens.
    if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null))
    {
      // Read-only mounted storage still counts as available, because cached files only need to be
      // read here.
      boolean storageAvailable = false;
      String state = Environment.getExternalStorageState();
      if ((Environment.MEDIA_MOUNTED.equals(state)) || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)))
      {
        storageAvailable = true;
      }

      boolean networkAvailable = ConnectivityUtil.isNetworkAvailable();

      if (this.podcast.audioService != null)
      {
        boolean isSamePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
        // When the service is on another playlist, current comes from AudioItem.empty().
        // isSamePlaylist is false in that case, so the player-state block below is never entered.
        AudioItem current = isSamePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
        // The loop stops early on cancel. Changes already written to the cache service stay, and
        // the flag still reports them.
        for (int i = 0, size = this.podcast.playlist.getSize(); (i < size) && (!isCancelled()); i++)
        {
          AudioItem item = this.podcast.playlist.getItem(i);
          if (item != null)
          {
            String key = item.getUri();
            boolean isSameItem = item.isSameItem(current);
            if (this.podcast.audioCacheService.hasKey(key))
            {
              CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(key);
              // A record marked downloaded is reset when storage is unmounted or isFileCached says
              // the file is gone. For example, an unmounted card resets every downloaded item.
              if ((cacheItem.isDownloaded()) && (!((storageAvailable) && (this.podcast.isFileCached(key)))))
              {
                this.podcast.audioCacheService.setDownloaded(key, false);
                changed = true;
              }
              CacheState cacheState = cacheItem.getState();
              // Queued items start downloading only with a network, and only when the item is
              // cacheable and its source is not a stream. The STOPPED reset below runs only when
              // this first test fails.
              if ((networkAvailable) && (cacheState == CacheState.QUEUED))
              {
                if ((item.isCacheable()) && (!item.getSourceType().isStream()))
                {
                  this.podcast.audioCacheService.startDownload(item.getUri(), false, false);
                }
              }
              else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!isSamePlaylist) || (!isSameItem)))
              {
                // Clears a leftover PLAYING or STREAMING state on an item the service is not
                // currently on.
                this.podcast.audioCacheService.setState(key, CacheState.STOPPED);
                changed = true;
              }
            }
            // For the item the service is on, the state follows the player: STREAMING or PLAYING
            // while playing, PAUSED when paused. changed is set even if the state was already the
            // same, so each run during playback triggers a redraw.
            if ((isSamePlaylist) && (isSameItem))
            {
              if (this.podcast.audioService.isPlaying())
              {
                if (this.podcast.audioService.isStreaming())
                {
                  this.podcast.audioCacheService.setState(key, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.podcast.audioCacheService.setState(key, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.podcast.audioService.isPaused())
              {
                this.podcast.audioCacheService.setState(key, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // No audio service is bound here, so only the downloaded flag is checked.
        for (int i = 0, size = this.podcast.playlist.getSize(); (i < size) && (!isCancelled()); i++)
        {
          AudioItem item = this.podcast.playlist.getItem(i);
          if (item != null)
          {
            String key = item.getUri();
            if (this.podcast.audioCacheService.hasKey(key))
            {
              CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(key);
              if ((cacheItem.isDownloaded()) && (!((storageAvailable) && (this.podcast.isFileCached(key)))))
              {
                this.podcast.audioCacheService.setDownloaded(key, false);
                changed = true;
              }
            }
          }
        }
      }
    }
    // The flag is boxed because AsyncTask passes results as Object.
    return new Boolean(changed);
  }

  /**
   * Cancelling adds no extra work. The loops above stop themselves through isCancelled.
   */
  @Override
  protected final void onCancelled()
  {
  }
}
