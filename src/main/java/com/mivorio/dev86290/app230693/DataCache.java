package com.mivorio.dev86290.app230693;

/**
 * Typed key-value access to the audio cache, plus listeners that hear of item state changes.
 */
public interface DataCache {
    String getFilePath(String key);
    void setBoolean(String key, boolean b);
    void addListener(CacheListener listener);
    String getStringByKey(String key);
    void setInt(String key, int i);
    CacheItem getCacheItem(String trackId);
    void setItem(String key, CacheState items);
    CacheState getObject(String key);
    boolean hasKey(String listKey);
    void setItemWithInt(String key, int i, CacheState items);
    String getLocalPath(String key);
    int getInt(String key);
    void setString(String key, String value);
    String getCacheName();
    boolean remove(String name);
}
