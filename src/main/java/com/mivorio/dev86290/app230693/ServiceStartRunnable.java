/*
 * Runnable that calls handleStart on the AudioService with the track given at construction.
 */
package com.mivorio.dev86290.app230693;

final class ServiceStartRunnable implements Runnable {
    final AudioService service;
    final String track;

    ServiceStartRunnable(final AudioService service, final String track) {
        this.service = service;
        this.track = track;
    }

    @Override
    public final void run() {
        this.service.handleStart(this.track);
    }
}
