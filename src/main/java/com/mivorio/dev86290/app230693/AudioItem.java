package com.mivorio.dev86290.app230693;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One track of a Playlist. Its id is the source URI, which is also its key in the audio cache; url
 * is where playback reads it, the same at first and replaced (through AudioItemBuilder) by a live
 * stream's resolved URL. Duration is in seconds. Built by AudioItemBuilder; PlaylistExpander adds
 * the description and the date.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String url;
    final String title;
    final AudioSourceType sourceType;
    final String artist;
    final String album;
    final String imageUrl;
    final int duration;
    String description;
    String date;

    AudioItem(AudioItemBuilder builder, byte unused) {
        this.id = builder.id;
        this.url = builder.url;
        this.title = builder.title;
        this.sourceType = builder.sourceType;
        this.artist = builder.artist;
        this.album = builder.album;
        this.imageUrl = builder.imageUrl;
        this.duration = builder.duration;
        this.description = "";
        this.date = "";
    }

    AudioItem(Parcel in, byte unused) {
        this.id = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        String type = in.readString();
        this.sourceType = type != null ? AudioSourceType.valueOf(type) : null;
        this.artist = in.readString();
        this.album = in.readString();
        this.imageUrl = in.readString();
        this.duration = in.readInt();
        this.description = in.readString();
        this.date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(url);
        out.writeString(title);
        out.writeString(sourceType != null ? sourceType.name() : null);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(imageUrl);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
    }

    /** The shared item with empty fields that stands for "no item". */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: two nulls are the same, a null and an item are not. */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameItem(b));
    }

    /** Same source URI; an item with an empty URI matches none. */
    boolean isSameItem(AudioItem other) {
        return other != null && id != null && id.length() > 0 && id.equals(other.id);
    }

    String getId() {
        return id;
    }

    String getUri() {
        return id;
    }

    String getUrl() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getDescription() {
        return description;
    }

    String getDate() {
        return date;
    }

    int getDuration() {
        return duration;
    }

    AudioSourceType getSourceType() {
        return sourceType;
    }

    /** An http, https or rtsp URI, unless the type says the file is an asset or on the device. */
    boolean isRemote() {
        if (id == null || sourceType == AudioSourceType.ASSET || sourceType == AudioSourceType.FILE) {
            return false;
        }
        String uri = id.toLowerCase(Locale.ROOT);
        return uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("rtsp://");
    }

    /** On the device: an asset, a file, a file: URI or a plain path. */
    boolean isLocal() {
        if (sourceType == AudioSourceType.ASSET || sourceType == AudioSourceType.FILE) {
            return true;
        }
        return id != null && (id.startsWith("/") || id.toLowerCase(Locale.ROOT).startsWith("file:"));
    }

    boolean isAsset() {
        return sourceType == AudioSourceType.ASSET;
    }

    boolean isStreamOnly() {
        return sourceType == AudioSourceType.STREAM;
    }

    boolean isUnsupported() {
        return sourceType == null || sourceType == AudioSourceType.UNSUPPORTED;
    }

    /** A remote file that can be downloaded and kept: remote and not a live stream. */
    boolean isCacheable() {
        return isRemote() && !isStreamOnly();
    }
}
