package com.mivorio.dev86290.app230693;

/**
 * Builder for CacheItem. The defaults are an empty path, position 0, a null state and not downloaded.
 */
public final class CacheItemBuilder {
    String path;
    int position;
    CacheState state;
    boolean downloaded;

    public CacheItemBuilder() {
        this.path = "";
    }

    /**
     * source must not be null. All four fields are copied from it.
     */
    public CacheItemBuilder(final CacheItem source) {
        this.path = "";
        this.position = source.position;
        this.state = source.state;
        this.downloaded = source.downloaded;
        this.path = source.path;
    }

    public final CacheItem build() {
        return new CacheItem(this, (byte)0);
    }
}
