/*
 * Clears the podcast's showingTrackInfo flag when any dialog button is clicked; the button index
 * is ignored.
 */
package com.mivorio.dev86290.app230693;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
  final Podcast3412 podcast;

  DialogClickListener(Podcast3412 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i)
  {
    podcast.showingTrackInfo = false;
  }
}
