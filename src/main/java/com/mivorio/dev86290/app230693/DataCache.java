/*
 * Per-key store of cache entries. Each string key tracks a state, a position, a download flag, and
 * local, cached and general file paths. A CacheListener can be attached, and the store also
 * reports its cache folder.
 */
package com.mivorio.dev86290.app230693;

public interface DataCache {
    String getFilePath(String key);
    void setDownloaded(String key, boolean downloaded);
    void setListener(CacheListener listener);
    String getCachedFilePath(String key);
    void setPosition(String key, int position);
    CacheItem getCacheItem(String key);
    void setState(String key, CacheState state);
    CacheState getState(String key);
    boolean hasKey(String key);
    void setStateAtPosition(String key, int position, CacheState state);
    String getLocalPath(String key);
    int getPosition(String key);
    void setCachedFilePath(String key, String path);
    String getCacheFolder();
    boolean isDownloaded(String key);
}
