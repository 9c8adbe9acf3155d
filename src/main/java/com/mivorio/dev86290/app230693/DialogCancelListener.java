/*
 * Marks track info as no longer shown when a dialog is cancelled, by clearing the podcast's
 * showingTrackInfo flag.
 */
package com.mivorio.dev86290.app230693;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
  final Podcast3412 podcast;

  DialogCancelListener(Podcast3412 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    podcast.showingTrackInfo = false;
  }
}
