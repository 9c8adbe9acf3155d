package com.mivorio.dev86290.app230693;

/**
 * What a StreamInfoTask found out about a live stream: whether it answered (online), the URL it
 * was reached at, its icy-name, icy-genre, icy-description and icy-br headers, and the metadata of
 * its first ICY block. empty() is the shared result for a stream that could not be reached.
 */
public final class StreamStatus {
    private static final StreamStatus EMPTY = new StreamStatus(false, null, null, null, null, null,
            TrackMetadata.empty());

    final boolean online;
    final String url;
    final String name;
    final String genre;
    final String description;
    final String bitrate;
    final TrackMetadata metadata;

    StreamStatus(final boolean online, final String url, final String name, final String genre,
            final String description, final String bitrate, final TrackMetadata metadata) {
        this.online = online;
        this.url = url;
        this.name = name;
        this.genre = genre;
        this.description = description;
        this.bitrate = bitrate;
        this.metadata = metadata;
    }

    public static StreamStatus empty() {
        return EMPTY;
    }

    public boolean isOnline() {
        return this.online;
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getDescription() {
        return this.description;
    }

    /** The icy-br header: the bit rate in kbit/s, as text. */
    public String getBitrate() {
        return this.bitrate;
    }

    public TrackMetadata getMetadata() {
        return this.metadata;
    }
}
