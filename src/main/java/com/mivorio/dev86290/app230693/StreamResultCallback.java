/*
 * Decides what a stream status check leads to: a null or empty status, or an earlier stream
 * failure, shows the file-access error; an offline stream shows the offline error; otherwise
 * progress updates are posted after 100 ms, the timer is reset and the stream is started.
 */
package com.mivorio.dev86290.app230693;

final class StreamResultCallback implements StreamStatusListener {
    final AudioService service;

    StreamResultCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamResult(final StreamStatus status) {
        if (status == null || status == StreamStatus.empty()) {
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        } else if (!status.isOnline()) {
            this.service.showError(this.service.getString(R.string.shoutcast_stream_offline));
        } else if (!this.service.streamFailed) {
            this.service.handler.postDelayed(this.service.progressUpdater, 100L);
            this.service.playbackTimer.reset();
            this.service.startStream();
        } else {
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        }
    }
}
