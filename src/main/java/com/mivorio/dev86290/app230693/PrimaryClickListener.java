package com.mivorio.dev86290.app230693;

import android.view.View;

/**
 * Pauses playback when clicked.
 */
final class PrimaryClickListener implements View.OnClickListener
{
  final Podcast3412_Episode episode;

  private PrimaryClickListener(Podcast3412_Episode episode)
  {
    this.episode = episode;
  }

  PrimaryClickListener(Podcast3412_Episode episode, byte unused)
  {
    this(episode);
  }

  @Override
  public final void onClick(View view)
  {
    this.episode.pausePlayback();
  }
}
