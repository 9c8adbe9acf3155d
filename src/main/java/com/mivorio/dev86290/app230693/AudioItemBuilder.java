/*
 * Mutable builder for AudioItem that starts either from empty strings, a URI source type and zero
 * duration, or from all eight fields of an existing item; callers set fields such as url directly
 * and then call build.
 */
package com.mivorio.dev86290.app230693;

public final class AudioItemBuilder {
    String id;
    String url;
    String title;
    AudioSourceType sourceType;
    String artist;
    String album;
    String imageUrl;
    int duration;

    public AudioItemBuilder() {
        this.id = "";
        this.url = "";
        this.title = "";
        this.sourceType = AudioSourceType.URI;
        this.artist = "";
        this.album = "";
        this.imageUrl = "";
        this.duration = 0;
    }

    public AudioItemBuilder(final AudioItem source) {
        this.id = "";
        this.url = "";
        this.title = "";
        this.sourceType = AudioSourceType.URI;
        this.artist = "";
        this.album = "";
        this.imageUrl = "";
        this.duration = 0;
        // Every default is then overwritten from source, so a null source throws
        // NullPointerException here.
        this.id = source.id;
        this.url = source.url;
        this.title = source.title;
        this.sourceType = source.sourceType;
        this.artist = source.artist;
        this.album = source.album;
        this.imageUrl = source.imageUrl;
        this.duration = source.duration;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte)0);
    }
}
