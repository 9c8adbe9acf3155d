/*
 * Forwards cache item state changes to the receiver's AudioService first, then to that service's
 * listener when one is set.
 */
package com.mivorio.dev86290.app230693;

final class CacheStateForwarder implements CacheListener {
    final AudioCacheLoaderReceiver receiver;

    CacheStateForwarder(final AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onItemChanged(final String key, final CacheState state) {
        this.receiver.service.onItemStateChanged(key, state);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onItemChanged(key, state);
        }
    }
}
