package com.mivorio.dev86290.app230693;

import android.widget.ScrollView;

/**
 * Scrolls the given view to the podcast's trackInfoScrollY, with x fixed at 0. The offset is read
 * when run, not when built.
 */
final class ScrollToPositionRunnable implements Runnable
{
  final Podcast3412 podcast;
  final ScrollView view;

  ScrollToPositionRunnable(Podcast3412 podcast, ScrollView view)
  {
    this.podcast = podcast;
    this.view = view;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.podcast.trackInfoScrollY);
  }
}
