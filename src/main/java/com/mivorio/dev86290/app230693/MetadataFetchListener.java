package com.mivorio.dev86290.app230693;

/**
 * Receives the metadata read from a live stream, or TrackMetadata.empty() when there was none.
 */
public interface MetadataFetchListener {
    void onFetchDone(TrackMetadata result);
}
