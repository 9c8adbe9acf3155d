package com.mivorio.dev86290.app230693;

/**
 * Receives the metadata that a track-info task (MetadataTask, FileInfoTask) read for the
 * track-info dialog; the metadata is empty when it could not be read.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackMetadata info);
}
