/*
 * Reads track tags from an asset file descriptor on a background thread and hands the result to a
 * listener on the UI thread. extractMetadata opens only the first descriptor with
 * MediaMetadataRetriever and builds a TrackMetadata from its title, artist, album, year, duration
 * and genre. A null descriptor or a failed read yields TrackMetadata.empty() instead. Cancelling
 * drops the listener, so no result is delivered afterwards.
 */
package com.mivorio.dev86290.app230693;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements CancellableFuture {
    private TrackInfoListener listener;
    public MetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    private static TrackMetadata extractMetadata(AssetFileDescriptor... descriptors) {
        TrackMetadata metadata;
        if (descriptors[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor afd = descriptors[0];
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                metadata = new TrackMetadataBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                metadata = TrackMetadata.empty();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                metadata = TrackMetadata.empty();
            } finally {
                try {
                    // Runs whether the read succeeded or failed, so the retriever is always
                    // released.
                    retriever.release();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            metadata = TrackMetadata.empty();
        }
        return metadata;
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor... descriptors) {
        return extractMetadata(descriptors);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(metadata);
        }
    }
}
