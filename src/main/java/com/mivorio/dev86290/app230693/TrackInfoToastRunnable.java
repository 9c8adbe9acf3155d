/*
 * Removes the loading dialog and shows a long toast saying track info is unavailable. It neither
 * opens the track-info dialog nor changes any track-info fields.
 */
package com.mivorio.dev86290.app230693;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable
{
  final Podcast3412 podcast;

  TrackInfoToastRunnable(Podcast3412 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void run()
  {
    podcast.removeDialog(Podcast3412.DIALOG_GET_TRACK_INFO);
    Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
  }
}
