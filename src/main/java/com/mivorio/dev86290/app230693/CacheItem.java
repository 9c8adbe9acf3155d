package com.mivorio.dev86290.app230693;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: the local path of the downloaded file, the saved play position in
 * ms, the CacheState and the downloaded flag (DataCache.setDownloaded).
 * Items are immutable: a change builds a new one through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    final String path;
    final int position;
    final CacheState state;
    final boolean downloaded;

    CacheItem(CacheItemBuilder builder, byte unused) {
        this.path = builder.path != null ? builder.path : "";
        this.position = builder.position;
        this.state = builder.state != null ? builder.state : CacheState.NONE;
        this.downloaded = builder.downloaded;
    }

    CacheItem(Parcel parcel, byte unused) {
        this.path = parcel.readString();
        this.position = parcel.readInt();
        this.state = CacheState.valueOf(parcel.readString());
        this.downloaded = parcel.readInt() != 0;
    }

    /** The shared item with no path, position 0, state NONE, not downloaded. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public CacheState getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeInt(position);
        parcel.writeString(state.name());
        parcel.writeInt(downloaded ? 1 : 0);
    }
}
