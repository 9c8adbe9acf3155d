package com.mivorio.dev86290.app230693;

import android.app.AppGlobals;
import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache in memory: one CacheItem per item URI. Every setState / setStateAtPosition tells
 * the one listener. It travels as a Parcelable to AudioCacheSaver and back from AudioCacheLoader; the
 * listener stays behind. The methods are synchronized because CacheStateRefreshTask changes entries
 * from its worker thread.
 */
public class AudioCacheMap implements DataCache, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    /** A shared empty map, which AudioCacheService replaces with a fresh one when it is created. */
    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel parcel, byte unused) {
        for (int i = parcel.readInt(); i > 0; i--) {
            String key = parcel.readString();
            items.put(key, new CacheItem(parcel, (byte) 0));
        }
    }

    private CacheItemBuilder edit(String key) {
        CacheItem item = items.get(key);
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    private void put(String key, CacheItemBuilder builder) {
        items.put(key, builder.build());
    }

    private void changed(String key, CacheState state) {
        if (listener != null) {
            listener.onItemChanged(key, state);
        }
    }

    @Override
    public synchronized CacheItem getCacheItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean hasKey(String key) {
        return items.containsKey(key);
    }

    /** True when the entry's file was downloaded, so a local copy is referenced. */
    @Override
    public boolean isDownloaded(String key) {
        return getCacheItem(key).downloaded;
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public CacheState getState(String key) {
        return getCacheItem(key).state;
    }

    @Override
    public synchronized void setState(String key, CacheState state) {
        CacheItemBuilder b = edit(key);
        b.state = state;
        put(key, b);
        changed(key, state);
    }

    @Override
    public synchronized void setStateAtPosition(String key, int position, CacheState state) {
        CacheItemBuilder b = edit(key);
        b.position = position;
        b.state = state;
        put(key, b);
        changed(key, state);
    }

    @Override
    public int getPosition(String key) {
        return getCacheItem(key).position;
    }

    @Override
    public synchronized void setPosition(String key, int position) {
        CacheItemBuilder b = edit(key);
        b.position = position;
        put(key, b);
    }

    @Override
    public synchronized void setDownloaded(String key, boolean downloaded) {
        CacheItemBuilder b = edit(key);
        b.downloaded = downloaded;
        put(key, b);
    }

    /** The stored local path of the key's file, "" when none. */
    @Override
    public String getCachedFilePath(String key) {
        return getCacheItem(key).path;
    }

    @Override
    public synchronized void setCachedFilePath(String key, String path) {
        CacheItemBuilder b = edit(key);
        b.path = path;
        put(key, b);
    }

    /** The stored path of the key's downloaded file, "" when it isn't downloaded. */
    @Override
    public String getFilePath(String key) {
        CacheItem item = getCacheItem(key);
        return item.downloaded ? item.path : "";
    }

    /** The cache folder: under the app's external files dir, or its files dir when there is none. */
    @Override
    public String getCacheFolder() {
        Application app = AppGlobals.getInitialApplication();
        File base = app.getExternalFilesDir(null);
        if (base == null) {
            base = app.getFilesDir();
        }
        return new File(base, "AudioCache").getAbsolutePath();
    }

    /** A file in the cache folder named from the URL; the URL's hash keeps equal names apart. */
    @Override
    public String getLocalPath(String uri) {
        String name = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(getCacheFolder(), name).getAbsolutePath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            parcel.writeString(entry.getKey());
            entry.getValue().writeToParcel(parcel, flags);
        }
    }
}
