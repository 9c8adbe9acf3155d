/*
 * Binds the episode screen to the cache service. On connect it stores the service on the episode,
 * switches it to the podcast cache file, refreshes the status of the episode's track and may
 * restore that track's saved position, then refreshes the menu. On disconnect it clears the
 * reference and the bound flag.
 */
package com.mivorio.dev86290.app230693;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
  final Podcast3412_Episode episode;

  CacheServiceConnection(Podcast3412_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    ServiceBinder binder = (ServiceBinder) service;
    this.episode.cacheService = ((AudioCacheService) binder.getService());
    this.episode.cacheBound = true;
    if (this.episode.cacheService != null)
    {
      // The cache file is switched before any status or position is read, so those lookups use the
      // podcast's cache.
      this.episode.cacheService.switchCacheFile(Podcast3412.CACHE_FILENAME);
      if (this.episode.playlist != null)
      {
        AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
        if (item != null)
        {
          this.episode.refreshStatus(item.getUri());
          if (this.episode.audioService != null)
          {
            // Restores the saved position only when the playback service is not already on this
            // exact track of the same playlist, so a live session on this track is left as it is.
            boolean isSameTrack = (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getCurrentTrackIndex() == this.episode.trackIndex);
            if (!isSameTrack)
            {
              this.episode.restoreSavedPosition(item.getUri());
            }
          }
          else
          {
            this.episode.restoreSavedPosition(item.getUri());
          }
        }
        this.episode.updateOptionsMenu();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    // Both fields are reset so later null checks on cacheService skip cache work until the next
    // connect.
    this.episode.cacheBound = false;
    this.episode.cacheService = null;
  }
}
