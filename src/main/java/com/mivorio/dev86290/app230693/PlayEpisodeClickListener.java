/*
 * Click handler that plays the episode's track in its current playbackMode and logs an analytics
 * event. The byte constructor argument is ignored.
 */
package com.mivorio.dev86290.app230693;

import android.view.View;

final class PlayEpisodeClickListener implements View.OnClickListener
{
  final Podcast3412_Episode episode;

  private PlayEpisodeClickListener(Podcast3412_Episode episode)
  {
    this.episode = episode;
  }

  PlayEpisodeClickListener(Podcast3412_Episode episode, byte unused)
  {
    this(episode);
  }

  @Override
  public final void onClick(View view)
  {
    this.episode.playTrack(this.episode.playbackMode);
    Analytics.trackEvent("Podcast Episode", "Play", "Podcast3412");
  }
}
