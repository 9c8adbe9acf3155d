/*
 * Callback a StreamInfoTask reports to once it has checked a live stream. It resets Podcast3412's
 * track-info fields, fills them from the AudioItem and the stream status, and swaps the progress
 * dialog for the track-info dialog.
 */
package com.mivorio.dev86290.app230693;

/**
 * Fills the track-info fields of a live stream from what its StreamInfoTask found (station name,
 * genre, description, bit rate, the title playing now and the URL, or that it is offline) and
 * shows the info dialog.
 */
final class StreamInfoCallback implements StreamStatusListener {
    final Podcast3412 podcast;
    final AudioItem item;

    StreamInfoCallback(Podcast3412 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onStreamResult(StreamStatus status) {
        // Closes the progress dialog before the info dialog opens.
        podcast.removeDialog(Podcast3412.DIALOG_GET_TRACK_INFO);
        podcast.clearTrackInfo();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        // A null result is shown the same way as an offline stream.
        podcast.trackInfoShoutcast = describe(status);
        podcast.trackInfoDescription = item.getDescription();
        podcast.updateTrackInfoView();
        podcast.showingTrackInfo = true;
        podcast.hideTrackInfoOverlay();
        podcast.showDialog(Podcast3412.DIALOG_TRACK_INFO);
        Analytics.trackTrackerEvent("Podcast", "Show Track Info", "Shoutcast");
    }

    private String describe(StreamStatus status) {
        if (status == null || !status.isOnline()) {
            return podcast.getString(R.string.shoutcast_stream_offline);
        }
        StringBuilder text = new StringBuilder();
        String bitrate = status.getBitrate();
        String nowPlaying = status.getMetadata() != null ? status.getMetadata().getTitle() : null;
        for (String line : new String[] { status.getName(), status.getGenre(), status.getDescription(),
                bitrate != null && bitrate.length() > 0 ? bitrate + " kbit/s" : null, nowPlaying, status.getUrl() }) {
            if (line != null && line.length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        }
        return text.toString();
    }
}
