/*
 * Parcelable creator that rebuilds an AudioCacheMap from a parcel and allocates typed
 * AudioCacheMap arrays during unparceling.
 */
package com.mivorio.dev86290.app230693;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
