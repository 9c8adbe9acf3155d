/*
 * Periodic seek-bar updater. While the service is playing or paused on this episode's track in the
 * same playlist, it copies the position to the seek bar and time label. It then posts the
 * episode's progressRunnable one second later, but only while playing, so a pause ends the cycle
 * after one update.
 */
package com.mivorio.dev86290.app230693;

final class ProgressUpdateRunnable implements Runnable
{
  final Podcast3412_Episode episode;

  ProgressUpdateRunnable(Podcast3412_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void run()
  {
    if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused())))
    {
      boolean isSamePlaylist = (this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()));
      boolean isSameTrack = (isSamePlaylist) && (this.episode.audioService.getCurrentTrackIndex() == this.episode.trackIndex);
      if (isSameTrack)
      {
        int pos = this.episode.audioService.getPosition();
        // A position of zero or less shows as 0:00.
        if (pos > 0)
        {
          this.episode.seekBar.setProgress(pos);
          this.episode.setCurrentTime(TimeFormat.formatTime(pos));
        }
        else
        {
          this.episode.seekBar.setProgress(0);
          this.episode.setCurrentTime("0:00");
        }
      }
      if (this.episode.audioService.isPlaying())
      {
        // Posts episode.progressRunnable through the seek bar's handler, not this instance
        // directly.
        this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000L);
      }
    }
  }
}
