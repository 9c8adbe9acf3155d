/*
 * Shows the track-info dialog when metadata could not be read. Only the item's title and
 * description are filled and the other fields are blanked. Unlike the success path, the overlay is
 * hidden before the fields are set, and the analytics label marks an error.
 */
package com.mivorio.dev86290.app230693;

final class TrackInfoErrorRunnable implements Runnable
{
  final Podcast3412 podcast;
  final AudioItem item;

  TrackInfoErrorRunnable(Podcast3412 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void run()
  {
    podcast.removeDialog(Podcast3412.DIALOG_GET_TRACK_INFO);
    podcast.clearTrackInfo();
    podcast.hideTrackInfoOverlay();
    podcast.trackInfoTitle = item.getTitle();
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.updateTrackInfoView();
    podcast.showingTrackInfo = true;
    podcast.showDialog(Podcast3412.DIALOG_TRACK_INFO);
    Analytics.trackTrackerEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
