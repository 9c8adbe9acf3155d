/*
 * On cancel of the track-info loading dialog, cancels the pending lookup, then hides the overlay,
 * clears the collected info and removes the dialog. It does nothing when no lookup handle is set.
 */
package com.mivorio.dev86290.app230693;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener
{
  final Podcast3412 podcast;

  CancelTrackInfoListener(Podcast3412 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    if (podcast.cancelHandle != null)
    {
      podcast.cancelHandle.cancel(true);
      podcast.hideTrackInfoOverlay();
      podcast.clearTrackInfo();
      podcast.removeDialog(Podcast3412.DIALOG_GET_TRACK_INFO);
    }
  }
}
