/*
 * Handles a stream status poll: a non-empty URL updates the current item when it differs and
 * schedules the next poll, while any other outcome stops the stream source.
 */
package com.mivorio.dev86290.app230693;

final class FetchResultCallback implements StreamStatusListener {
    final AudioService service;

    FetchResultCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamResult(final StreamStatus response) {
        // The pending request is cleared first on every path, including the one that stops
        // playback.
        this.service.clearStatusRequest();
        if (response != null && response != StreamStatus.empty()) {
            final String url = response.getUrl();
            if (url != null && !"".equals(url)) {
                // An unchanged URL skips the rebuild, the notification update and the listener
                // call.
                if (this.service.currentItem == null || !url.equals(this.service.currentItem.getUrl())) {
                    final AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                    audioItemBuilder.url = url;
                    service.currentItem = audioItemBuilder.build();
                    this.service.updateNotification(this.service.buildNotification());
                    this.service.notifyItemChanged();
                }
                // The next poll uses the connected delay unless no network is available.
                long delay = AudioService.STATUS_POLL_DELAY_CONNECTED;
                if (!NetworkUtils.isNetworkAvailable(this.service)) {
                    delay = AudioService.STATUS_POLL_DELAY_DISCONNECTED;
                }
                this.service.scheduleStatusFetch(this.service.currentItem.getId(), delay);
                return;
            }
        }
        if (this.service.streamSource != null) {
            this.service.handleStop(this.service.streamSource.getUrl());
        }
    }
}
