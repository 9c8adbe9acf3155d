/*
 * Refreshes the episode screen's status label and options menu. A bound playback service that is
 * playing or paused decides the status. Otherwise the cache service's stored state for the current
 * URI is shown. The episode is reached through the receiver held here.
 */
package com.mivorio.dev86290.app230693;

final class CacheStateUpdateRunnable implements Runnable
{
  final EpisodeAudioCacheServiceReceiver receiver;

  CacheStateUpdateRunnable(EpisodeAudioCacheServiceReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void run()
  {
    if (this.receiver.episode.audioService != null)
    {
      if (this.receiver.episode.audioService.isPlaying())
      {
        this.receiver.episode.showStatus(CacheState.PLAYING);
      }
      else if (this.receiver.episode.audioService.isPaused())
      {
        this.receiver.episode.showStatus(CacheState.PAUSED);
      }
      else if (this.receiver.episode.cacheService != null)
      {
        // The playback service is bound but neither playing nor paused, so the status falls back
        // to the cached state.
        this.receiver.episode.showStatus(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUri()));
      }
    }
    else if (this.receiver.episode.cacheService != null)
    {
      CacheState state = this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUri());
      this.receiver.episode.showStatus(state);
    }
    // The menu is refreshed even when no service is bound and no status was shown.
    this.receiver.episode.updateOptionsMenu();
  }
}
