/*
 * Shows fetched metadata for one item. It removes the loading dialog, clears and fills the
 * podcast's track-info fields, refreshes the view, sets showingTrackInfo and opens the track-info
 * dialog, then logs an analytics event. Title and description always come from the item. When info
 * is null, artist, album and year are blanked.
 */
package com.mivorio.dev86290.app230693;

final class TrackInfoCallback implements TrackInfoListener
{
  final Podcast3412 podcast;
  final AudioItem item;

  TrackInfoCallback(Podcast3412 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackMetadata info)
  {
    podcast.removeDialog(Podcast3412.DIALOG_GET_TRACK_INFO);
    podcast.clearTrackInfo();
    podcast.trackInfoTitle = item.getTitle();
    if (info != null)
    {
      podcast.trackInfoArtist = info.getArtist();
      podcast.trackInfoAlbum = info.getAlbum();
      podcast.trackInfoYear = info.getYear();
    }
    else
    {
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
    }
    // The shoutcast field is always blank on this path.
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.updateTrackInfoView();
    // Set before the dialog opens. DialogCancelListener and DialogClickListener are the shown code
    // that sets it back to false.
    podcast.showingTrackInfo = true;
    podcast.hideTrackInfoOverlay();
    podcast.showDialog(Podcast3412.DIALOG_TRACK_INFO);
    Analytics.trackTrackerEvent("Podcast", "Show Track Info", "MediaMetadata");
  }
}
