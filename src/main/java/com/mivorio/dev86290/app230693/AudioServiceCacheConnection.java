/*
 * Bind callback that stores the connected cache service on the AudioService and raises its bound
 * flag, then clears both when the connection drops.
 */
package com.mivorio.dev86290.app230693;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceCacheConnection implements ServiceConnection {
    final AudioService service;

    AudioServiceCacheConnection(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise the
        // casts throw ClassCastException.
        this.service.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.service.cacheServiceBound = false;
        this.service.cacheService = null;
    }
}
