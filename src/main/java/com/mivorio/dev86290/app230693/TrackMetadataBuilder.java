/*
 * Collects the seven TrackMetadata fields through setters that each store the value as given and
 * return the same builder, so calls chain. build() passes the builder to the TrackMetadata
 * constructor, which copies every field. A field never set stays null; TrackMetadata.empty() is
 * built with none set.
 */
package com.mivorio.dev86290.app230693;

/**
 * Fluent builder of TrackMetadata. Each setter takes the value as read (possibly null).
 */
public final class TrackMetadataBuilder {
    /**
     * Package-private so the TrackMetadata constructor can read them directly.
     */
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;
    String url;

    public TrackMetadataBuilder title(final String title) {
        this.title = title;
        return this;
    }

    public TrackMetadataBuilder artist(final String artist) {
        this.artist = artist;
        return this;
    }

    public TrackMetadataBuilder album(final String album) {
        this.album = album;
        return this;
    }

    public TrackMetadataBuilder year(final String year) {
        this.year = year;
        return this;
    }

    public TrackMetadataBuilder duration(final String duration) {
        this.duration = duration;
        return this;
    }

    public TrackMetadataBuilder genre(final String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * The URL a live stream's metadata was read from.
     */
    public TrackMetadataBuilder url(final String url) {
        this.url = url;
        return this;
    }

    /**
     * Each call makes a new TrackMetadata from the current values, so setters called afterwards
     * don't change one already built.
     */
    public TrackMetadata build() {
        return new TrackMetadata(this);
    }
}
