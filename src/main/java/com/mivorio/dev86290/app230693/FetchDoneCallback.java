/*
 * For a metadata result that is neither null nor the shared empty instance, copies the current
 * item with the result's URL, refreshes the notification and notifies listeners; refreshNowPlaying
 * runs on every result.
 */
package com.mivorio.dev86290.app230693;

final class FetchDoneCallback implements MetadataFetchListener {
    final AudioService service;

    FetchDoneCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onFetchDone(final TrackMetadata result) {
        if (result != null && result != TrackMetadata.empty()) {
            final AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
            audioItemBuilder.url = result.getUrl();
            service.currentItem = audioItemBuilder.build();
            this.service.updateNotification(this.service.buildNotification());
            this.service.notifyItemChanged();
        }
        this.service.refreshNowPlaying();
    }
}
