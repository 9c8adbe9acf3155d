/*
 * Forwards each click to the episode screen's pausePlayback and keeps no state of its own.
 */
package com.mivorio.dev86290.app230693;

import android.view.View;

/**
 * Pauses playback when clicked.
 */
final class PauseClickListener implements View.OnClickListener
{
  final Podcast3412_Episode episode;

  private PauseClickListener(Podcast3412_Episode episode)
  {
    this.episode = episode;
  }

  /**
   * The byte argument is ignored; only this constructor can be called from outside the class.
   */
  PauseClickListener(Podcast3412_Episode episode, byte unused)
  {
    this(episode);
  }

  @Override
  public final void onClick(View view)
  {
    this.episode.pausePlayback();
  }
}
