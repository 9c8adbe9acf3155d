/*
 * Persists one Playlist as a UTF-8 JSON document and reads it back. write serializes the
 * constructor's playlist together with a fresh save time. load opens the named private file and
 * reads it in 8 KB chunks, checking for cancellation as it goes, then parses it and only at the
 * end replaces playlist and timestamp. The state moves from PENDING to RUNNING, then to DONE or
 * ERROR, unless another thread sets CANCELLED.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A playlist's file in the app's files folder: the playlist as JSON with the time it was saved.
 * write() saves the playlist given to the constructor; load() reads a file back into `playlist`
 * and `timestamp`, or throws FileNotFoundException when there is none. `state` follows the task
 * and may be set to CANCELLED from another thread.
 */
final class PlaylistCache {
    /**
     * volatile, so a CANCELLED written on another thread is seen by the read loop without locking.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the file was saved, in ms since the epoch. */
    long timestamp;
    Playlist playlist;

    PlaylistCache() {
    }

    PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    void write(DataOutputStream out) throws IOException {
        timestamp = System.currentTimeMillis();
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                // org.json drops a key whose value is null, so an item without a source type is
                // written with no type field and load then reads an empty string.
                items.put(new JSONObject()
                        .put("id", item.id)
                        .put("url", item.url)
                        .put("title", item.title)
                        .put("type", item.sourceType != null ? item.sourceType.name() : null)
                        .put("artist", item.artist)
                        .put("album", item.album)
                        .put("imageUrl", item.imageUrl)
                        .put("duration", item.duration)
                        .put("description", item.description)
                        .put("date", item.date));
            }
            // The play state is not written, so a loaded playlist starts as Stopped; the save time
            // goes in as savedAt, which load requires.
            JSONObject json = new JSONObject()
                    .put("savedAt", timestamp)
                    .put("id", playlist.id)
                    .put("title", playlist.title)
                    .put("folder", playlist.folder)
                    .put("activityName", playlist.activityName)
                    .put("options", playlist.options)
                    .put("currentIndex", playlist.currentIndex)
                    .put("repeatMode", playlist.repeatMode.name())
                    .put("playOrder", playlist.playOrder.name())
                    .put("items", items);
            // Only the bytes are written here; the stream is neither flushed nor closed, so the
            // caller keeps ownership of it.
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException("Playlist not writable as JSON", e);
        }
    }

    /** A file that is not a playlist in JSON sets ERROR and throws IOException. */
    void load(Context context, String filename) throws IOException {
        // When cancelled before starting, return without touching the state or the file.
        if (isCancelled()) {
            return;
        }
        state = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in;
        try {
            in = context.openFileInput(filename);
        } catch (IOException e) {
            // A missing file surfaces as the exception from openFileInput, after the state is
            // marked ERROR.
            state = TaskState.ERROR;
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            // Stops early when cancelled; the check after the loop then discards the partial
            // bytes.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (isCancelled()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            Playlist read = new Playlist();
            // id is the one mandatory playlist field; getString throws when it is missing, which
            // ends as ERROR.
            read.id = json.getString("id");
            read.title = json.optString("title");
            read.folder = json.optString("folder");
            read.activityName = json.optString("activityName");
            read.options = json.optInt("options");
            // An unknown mode name makes valueOf throw IllegalArgumentException, which is caught
            // below like a JSON error.
            read.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
            read.playOrder = PlayOrder.valueOf(json.optString("playOrder", PlayOrder.SEQUENTIAL.name()));
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.id = o.getString("id");
                // A missing url falls back to the item's id.
                builder.url = o.optString("url", builder.id);
                builder.title = o.optString("title");
                builder.sourceType = AudioSourceType.fromToken(o.optString("type"));
                builder.artist = o.optString("artist");
                builder.album = o.optString("album");
                builder.imageUrl = o.optString("imageUrl");
                builder.duration = o.optInt("duration");
                AudioItem item = builder.build();
                item.description = o.optString("description");
                item.date = o.optString("date");
                read.items.add(item);
            }
            // Runs after the items are added so that setCurrentIndex can validate the index: a
            // saved index of 5 with 3 items becomes -1.
            read.setCurrentIndex(json.optInt("currentIndex", -1));
            timestamp = json.getLong("savedAt");
            // Assigned last, so any parse failure above leaves the previous playlist in place.
            playlist = read;
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.ERROR;
            throw new IOException("Not a playlist file: " + filename, e);
        }
        // A cancel that arrives during parsing keeps CANCELLED instead of being overwritten with
        // DONE, although the parsed playlist is already stored.
        if (!isCancelled()) {
            state = TaskState.DONE;
        }
    }
}
