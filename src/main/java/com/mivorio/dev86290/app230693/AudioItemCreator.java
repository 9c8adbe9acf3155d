/*
 * Parcelable creator that rebuilds an AudioItem from a Parcel and allocates AudioItem arrays of
 * the requested length.
 */
package com.mivorio.dev86290.app230693;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new AudioItem(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new AudioItem[n];
    }
}
