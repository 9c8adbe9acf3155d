package com.mivorio.dev86290.app230693;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a Playlist: its name or id and title, modes and detail screen through the setters, its
 * tracks from the four parallel track arrays (files, titles, descriptions, type tokens). Each
 * track is dated with the time it was expanded. build() can be cancelled from another thread;
 * a cancelled build gives null.
 */
final class PlaylistExpander {
    private Context context;
    private String id;
    private String title;
    private SortMode sortMode = SortMode.MANUAL;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String detailActivityName = "";
    private int options;
    private int currentPosition = -1;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    private volatile TaskState state = TaskState.PENDING;

    PlaylistExpander(Context context) {
        this.context = context;
    }

    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The playlist's id, "Service/playlist"; without a title, its last part is the title. */
    PlaylistExpander setName(String name) {
        this.id = name;
        return this;
    }

    PlaylistExpander setContext(Context context) {
        this.context = context;
        return this;
    }

    PlaylistExpander setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setShuffle(boolean shuffle) {
        this.playOrder = shuffle ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistExpander setRepeat(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistExpander setDetailActivityName(String name) {
        this.detailActivityName = name;
        return this;
    }

    PlaylistExpander setOptions(int options) {
        this.options = options;
        return this;
    }

    /** The index to make current in the built playlist, if it holds one there. */
    PlaylistExpander setCurrentPosition(int position) {
        this.currentPosition = position;
        return this;
    }

    /** Parallel arrays, one entry per track; a missing title, description or type is empty. */
    PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /** Null without a name, or when cancelled. */
    Playlist build() {
        if (id == null || id.length() == 0 || isCancelled()) {
            return null;
        }
        state = TaskState.RUNNING;
        Playlist playlist = new Playlist();
        playlist.id = id;
        int slash = id.indexOf('/');
        playlist.folder = slash >= 0 ? id.substring(0, slash) : "";
        playlist.title = title != null ? title
                : context != null ? context.getString(R.string.app_name)
                : id.substring(slash + 1);
        playlist.activityName = detailActivityName != null ? detailActivityName : "";
        playlist.options = options;
        playlist.setRepeatMode(repeatMode);
        playlist.setPlayOrder(playOrder);
        // SortMode.MANUAL keeps the tracks in the order of the arrays.
        String date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
        for (int i = 0; i < files.length; i++) {
            if (isCancelled()) {
                return null;
            }
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.id = files[i];
            builder.url = files[i];
            builder.title = entry(titles, i);
            builder.sourceType = AudioSourceType.fromToken(entry(types, i));
            AudioItem item = builder.build();
            item.description = entry(descriptions, i);
            item.date = date;
            playlist.items.add(item);
        }
        playlist.setCurrentIndex(currentPosition);
        if (isCancelled()) {
            return null;
        }
        state = TaskState.DONE;
        return playlist;
    }

    private static String entry(String[] values, int index) {
        return values != null && index < values.length && values[index] != null ? values[index] : "";
    }

    void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
