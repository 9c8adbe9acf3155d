package com.mivorio.dev86290.app230693;

final class AudioCacheServiceListener implements CacheListener {
    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    /**
     * Item has changed. Propagate to listener
     *
     * @param key key of item which was changed
     * @param state new state of item
     */
    @Override
    public final void onItemChanged(String key, CacheState state) {
        // The service handles the change before its own listener hears of it. A null listener is
        // skipped.
        service.onItemStateChanged(key, state);
        if (service.listener != null) {
            service.listener.onItemChanged(key, state);
        }
    }
}
