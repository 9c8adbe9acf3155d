/*
 * Callback given the key and new state of a changed cache item.
 */
package com.mivorio.dev86290.app230693;

public interface CacheListener {
    void onItemChanged(String key, CacheState state);
}
