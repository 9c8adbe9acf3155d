/*
 * Runnable that calls handleStop on the AudioService with the track given at construction.
 */
package com.mivorio.dev86290.app230693;

final class ServiceStopRunnable implements Runnable {
    final AudioService service;
    final String track;

    ServiceStopRunnable(final AudioService service, final String track) {
        this.service = service;
        this.track = track;
    }

    @Override
    public final void run() {
        this.service.handleStop(this.track);
    }
}
