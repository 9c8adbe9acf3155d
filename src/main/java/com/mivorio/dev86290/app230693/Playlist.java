package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of AudioItems with a current index (-1 for none), a play state, a repeat mode
 * and a play order. Its id is the name PlaylistExpander was given, "Service/playlist": the first
 * part names the screens that own it (getServiceName) and is the assets folder of asset tracks.
 * Made by PlaylistExpander, read back from a PlaylistCache, and passed in intents as a Parcelable.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    String id = "";
    String title = "";
    String folder = "";
    String activityName = "";
    int options;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    int currentIndex = -1;
    PlaybackState playState = PlaybackState.Stopped;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    /** Positions of the items in play order; made when first needed. */
    private List<Integer> order;

    Playlist() {
    }

    /** The playlist that the cache read from its file. */
    Playlist(PlaylistCache cache, Context context) {
        Playlist saved = cache.playlist;
        id = saved.id;
        title = saved.title;
        folder = saved.folder;
        activityName = saved.activityName;
        options = saved.options;
        items.addAll(saved.items);
        currentIndex = saved.currentIndex;
        repeatMode = saved.repeatMode;
        playOrder = saved.playOrder;
    }

    Playlist(Parcel in) {
        id = in.readString();
        title = in.readString();
        folder = in.readString();
        activityName = in.readString();
        options = in.readInt();
        currentIndex = in.readInt();
        playState = PlaybackState.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playOrder = PlayOrder.valueOf(in.readString());
        for (int i = 0, n = in.readInt(); i < n; i++) {
            items.add(new AudioItem(in, (byte) 0));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(folder);
        out.writeString(activityName);
        out.writeInt(options);
        out.writeInt(currentIndex);
        out.writeString(playState.name());
        out.writeString(repeatMode.name());
        out.writeString(playOrder.name());
        out.writeInt(items.size());
        for (AudioItem item : items) {
            item.writeToParcel(out, flags);
        }
    }

    /** True when the track arrays hold tracks, so the list comes through Podcast3412_PlaylistManager. */
    static boolean isExpandable(Context context) {
        return context.getResources().getStringArray(R.array.Podcast3412_track_files).length > 0;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getFolder() {
        return folder;
    }

    String getActivityName() {
        return activityName;
    }

    /** The first part of the id, e.g. "Podcast3412", which the owning screens' class names contain. */
    String getServiceName() {
        int slash = id.indexOf('/');
        return slash >= 0 ? id.substring(0, slash) : id;
    }

    int getOptions() {
        return options;
    }

    int getSize() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an index outside the list. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /** Position of this very item, -1 when absent. */
    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; uri != null && i < items.size(); i++) {
            if (uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    int getCurrentPosition() {
        return currentIndex;
    }

    /** An index outside the list makes nothing current. */
    void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        return currentIndex != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlaybackState getPlaybackState() {
        return playState;
    }

    void setPlayState(PlaybackState state) {
        playState = state != null ? state : PlaybackState.Stopped;
    }

    RepeatMode getRepeat() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode != null ? mode : RepeatMode.OFF;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    boolean getShuffle() {
        return playOrder == PlayOrder.SHUFFLE;
    }

    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder != null ? playOrder : PlayOrder.SEQUENTIAL;
        order = null;
    }

    /** Same playlist: same id. */
    boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /** Same id and the same tracks in the same order. */
    boolean isIdentical(Playlist other) {
        if (!isSamePlaylist(other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The next track in play order; with nothing current, the first. Past the last track it wraps
     * only with ALL_TRACKS and otherwise stays; a track that completes under ONE_TRACK stays.
     */
    void moveToNext(ChangeSource source) {
        if (repeatMode == RepeatMode.ONE_TRACK && source == ChangeSource.COMPLETION && currentIndex != -1) {
            return;
        }
        step(1);
    }

    /** The previous track in play order; before the first it wraps only with ALL_TRACKS. */
    void moveToPrevious() {
        step(-1);
    }

    private void step(int direction) {
        int size = items.size();
        if (size == 0) {
            return;
        }
        if (order == null) {
            order = new ArrayList<Integer>(size);
            for (int i = 0; i < size; i++) {
                order.add(i);
            }
            if (playOrder == PlayOrder.SHUFFLE) {
                Collections.shuffle(order);
            }
        }
        int position = order.indexOf(currentIndex);
        if (position == -1) {
            position = 0;
        } else {
            position += direction;
            if (position < 0 || position >= size) {
                if (repeatMode != RepeatMode.ALL_TRACKS) {
                    return;
                }
                position = (position + size) % size;
            }
        }
        currentIndex = order.get(position);
    }
}
