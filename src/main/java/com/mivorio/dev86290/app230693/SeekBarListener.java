/*
 * Handles user drags on the episode seek bar. It seeks the service only when the service is on
 * this episode's track, but always updates the time label and stores the position in the cache
 * service for the current URI. Changes made from code have userAction false and are ignored, so
 * the setProgress calls in ProgressUpdateRunnable do not feed back into seeks.
 */
package com.mivorio.dev86290.app230693;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
  final Podcast3412_Episode episode;

  SeekBarListener(Podcast3412_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean userAction)
  {
    // With no audio service bound, nothing happens, including the label and cache updates.
    if ((userAction) && (this.episode.audioService != null))
    {
      boolean isSamePlaylist = (this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()));
      boolean isSameTrack = (isSamePlaylist) && (this.episode.audioService.getCurrentTrackIndex() == this.episode.trackIndex);
      if (isSameTrack)
      {
        this.episode.audioService.seekTo(progress);
      }
      this.episode.setCurrentTime(TimeFormat.formatTime(progress));
      if (this.episode.cacheService != null)
      {
        // Stored for the current URI even when the service is on another track.
        this.episode.cacheService.setPosition(this.episode.getCurrentUri(), progress);
      }
    }
  }

  /**
   * No action on touch start or stop; all work happens per progress change.
   */
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
