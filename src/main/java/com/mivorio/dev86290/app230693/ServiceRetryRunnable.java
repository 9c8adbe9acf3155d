/*
 * Runnable that calls retry on the AudioService when the posting handler runs it.
 */
package com.mivorio.dev86290.app230693;

final class ServiceRetryRunnable implements Runnable {
    final AudioService service;

    ServiceRetryRunnable(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.retry();
    }
}
