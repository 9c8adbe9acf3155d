package com.mivorio.dev86290.app230693;

/**
 * Metadata of a track: the tags MediaMetadataRetriever reads from a file, or the title and URL of
 * a live stream. Any field may be null. empty() is the shared "nothing found" result.
 */
public final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;
    final String url;

    TrackMetadata(final TrackMetadataBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.genre = builder.genre;
        this.url = builder.url;
    }

    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getYear() {
        return this.year;
    }

    public String getUrl() {
        return this.url;
    }
}
