/*
 * Handles a resolved stream URL together with a fallback URL. A usable URL updates the current
 * item when it differs and calls onStreamUrlResolved; otherwise the fallback is applied when
 * usable and one retry is counted. Either way the request is cleared, another metadata fetch is
 * scheduled while the retry count stays below the network-dependent limit, and finishUrlResolve
 * runs.
 */
package com.mivorio.dev86290.app230693;

final class UrlResolveCallback implements UrlResolveListener {
    final AudioService service;

    UrlResolveCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onUrlResolved(final String url, final String fallbackUrl) {
        long delay = 10000L;
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable(this.service);
        long pollDelay;
        if (networkAvailable) {
            pollDelay = AudioService.METADATA_POLL_DELAY_CONNECTED;
        }
        else {
            pollDelay = AudioService.METADATA_POLL_DELAY_DISCONNECTED;
        }
        // The success delay is never below 10 seconds: a 5000 ms poll delay leaves 10000, while a
        // 15000 ms one is used as is.
        if (pollDelay >= 10000L) {
            delay = pollDelay;
        }
        // Null, empty and "unspecified" in any letter case all count as no URL.
        if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
            if (this.service.currentItem == null || !url.equals(this.service.currentItem.getUrl())) {
                final AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                audioItemBuilder.url = url;
                service.currentItem = audioItemBuilder.build();
                this.service.updateNotification(this.service.buildNotification());
                this.service.notifyItemChanged();
            }
            this.service.onStreamUrlResolved();
        }
        else {
            if (fallbackUrl != null && !"".equals(fallbackUrl) && !"unspecified".equalsIgnoreCase(fallbackUrl)
                    && (this.service.currentItem == null || !fallbackUrl.equals(this.service.currentItem.getUrl()))) {
                final AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
                audioItemBuilder.url = fallbackUrl;
                service.currentItem = audioItemBuilder.build();
                this.service.updateNotification(this.service.buildNotification());
                this.service.notifyItemChanged();
            }
            // Only this failure path increments the retry count, so successful resolves never move
            // the count toward the limit.
            ++this.service.metadataRetryCount;
            if (networkAvailable) {
                delay = AudioService.METADATA_RETRY_DELAY_CONNECTED;
            }
            else {
                delay = AudioService.METADATA_RETRY_DELAY_DISCONNECTED;
            }
            // Retry delays above 60 seconds are capped at 60000 ms.
            if (delay > 60000L) {
                delay = 60000L;
            }
        }
        this.service.clearMetadataRequest();
        int maxRetries;
        if (networkAvailable) {
            maxRetries = AudioService.MAX_METADATA_RETRIES_CONNECTED;
        }
        else {
            maxRetries = AudioService.MAX_METADATA_RETRIES_DISCONNECTED;
        }
        // Once the count reaches the limit, no further fetch is scheduled, though finishUrlResolve
        // still runs.
        if (this.service.metadataRetryCount < maxRetries) {
            this.service.scheduleMetadataFetch(this.service.currentItem.getId(), delay);
        }
        this.service.finishUrlResolve();
    }
}
