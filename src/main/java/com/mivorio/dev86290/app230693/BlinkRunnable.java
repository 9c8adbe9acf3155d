package com.mivorio.dev86290.app230693;

import android.view.View;

/**
 * Toggles the current time label each run: visible when showOnNextBlink is true, then the flag flips.
 */
final class BlinkRunnable implements Runnable
{
  final Podcast3412_Episode episode;

  BlinkRunnable(Podcast3412_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void run()
  {
    if (episode.currentTimeText != null)
    {
      if (this.episode.showOnNextBlink)
      {
        this.episode.currentTimeText.setVisibility(View.VISIBLE);
      }
      else
      {
        this.episode.currentTimeText.setVisibility(View.INVISIBLE);
      }
      this.episode.showOnNextBlink = (!this.episode.showOnNextBlink);
    }
  }
}
