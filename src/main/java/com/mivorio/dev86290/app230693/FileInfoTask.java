/*
 * Reads a track's tags on a background thread and hands them to a TrackInfoListener on the main
 * thread. doInBackground picks the retriever's data source from the URI scheme, builds the
 * metadata and falls back to an empty result on a runtime failure. The retriever is released
 * whatever happens, and onCancelled clears the listener so a late result goes nowhere.
 */
package com.mivorio.dev86290.app230693;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the metadata of a file or URL for the track-info dialog, as MetadataTask does for an asset,
 * and hands it to the listener; TrackMetadata.empty() when it can't be read.
 */
public final class FileInfoTask extends AsyncTask<String, Void, TrackMetadata> implements CancellableFuture {
    private TrackInfoListener listener;

    public FileInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... paths) {
        TrackMetadata metadata;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = Uri.parse(paths[0]);
            String scheme = uri.getScheme();
            // Remote http and https sources use the overload that takes request headers, here an
            // empty map.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(paths[0], new HashMap<String, String>());
            } else {
                // A file URI is reduced to its path; any other string, such as a bare path, is
                // passed as given.
                retriever.setDataSource("file".equals(scheme) ? uri.getPath() : paths[0]);
            }
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // When the track has no artist tag, the album artist is used instead.
            metadata = new TrackMetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException ex) {
            // An unreadable or unsupported source makes setDataSource throw a runtime exception,
            // which lands here.
            metadata = TrackMetadata.empty();
        } finally {
            try {
                // Release sits in finally so the retriever's resources are freed on the failure
                // path too.
                retriever.release();
            } catch (IOException ex) {
                // Nothing is left to free.
            }
        }
        return metadata;
    }

    /** A result that finishes after cancellation is never delivered. */
    @Override
    protected void onCancelled() {
        // Dropping the listener here also frees the reference to whoever receives the result.
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(metadata);
        }
    }
}
