/*
 * Turns AudioService broadcasts into updates on the episode screen: the play and pause buttons,
 * seek bar, current time, blinking, status text and the go-to-current-track item. STATE_CHANGED is
 * applied only when it comes from player type 2 and describes the track shown here. That means the
 * playlist's current index equals trackIndex and the broadcast item is the same item as the
 * playlist's current one. Any other state change resets progress and shows the play button.
 * POSITION_CHANGED copies the position into the seek bar and the cache service, and TRACK_CHANGED
 * switches the shown track.
 */
package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * The screen being updated; its package-private fields and helpers are used directly.
     */
    final Podcast3412_Episode episode;

    public EpisodeAudioServiceReceiver(Podcast3412_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app230693.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", 0);
            AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev86290.app230693.extra.CURRENT_ITEM");
            // Player type 2 is the value this screen sends with every PLAY and START intent, so
            // broadcasts from other player types fall to the reset branch.
            if (playerType == 2 && episode.playlist != null
                    && audioItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && audioItem.isSameItem(episode.playlist.getCurrentItem())) {
                // The track shown here changed state
                PlaybackState state = PlaybackState.valueOf(stateText);
                boolean isPlaying = state == PlaybackState.Playing;
                episode.updateControls(isPlaying);
                if (state == PlaybackState.Playing) {
                    // Playback in progress
                    episode.refreshProgress();
                    // The blinking runs only in the paused state.
                    episode.stopBlinking();
                    // The cache's recorded state takes priority; PLAYING is shown only when the
                    // cache is unbound or reports NONE for the shown URI.
                    episode.showStatus(episode.resolveState(episode.getCurrentUri(), CacheState.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    // Playback paused
                    episode.startBlinking();
                    episode.showStatus(CacheState.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    // Playback stopped
                    episode.resetProgress();
                    episode.stopBlinking();
                    // As for playing, any recorded cache state wins over STOPPED, and STOPPED
                    // itself shows an empty status line.
                    episode.showStatus(episode.resolveState(episode.getCurrentUri(), CacheState.STOPPED));
                } else if (state == PlaybackState.Preparing) {
                    // Preparing to play item
                    episode.stopBlinking();
                    if (episode.playlist != null) {
                        AudioItem current = episode.playlist.getItem(episode.trackIndex);
                        // Buffering text appears only for cacheable items not yet downloaded;
                        // downloaded or non-cacheable items keep their current status while
                        // preparing.
                        if (current != null && current.isCacheable()) {
                            if (episode.cacheService != null && episode.cacheService.isDownloaded(current.getUri())) {
                                // Already cached
                            } else {
                                // Not cached: show buffering
                                episode.setStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // This branch runs only when the playlist's current index equals trackIndex, so
                // updateGotoItem will hide the go-to item if it is visible.
                if (PlaybackState.valueOf(stateText) == PlaybackState.Playing) {
                    episode.updateGotoItem();
                }
            } else {
                // Reset progress and update controls
                episode.resetProgress();
                episode.updateControls(false);
                episode.stopBlinking();
            }
        } else if ("com.mivorio.dev86290.app230693.broadcast.POSITION_CHANGED".equals(action)) {
            // Update progress
            final String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILE");
            // isCurrentFile rejects null and empty values and any URI other than the shown
            // track's.
            if (episode.isCurrentFile(file)) {
                // The position uses the seek bar's units; showTrack sizes the bar at duration ×
                // 1000, so a track of 1800 s has a maximum of 1,800,000.
                final int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app230693.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTime(TimeFormat.formatTime(seekPosition));
                }
                if (episode.cacheService != null) {
                    // Storing the position in the cache lets restoreSavedPosition and
                    // refreshProgress put the bar back when the track is shown again.
                    episode.cacheService.setPosition(file, seekPosition);
                }
            }
        } else if ("com.mivorio.dev86290.app230693.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev86290.app230693.broadcast.TRACK_CHANGED".equals(action)) {
            // Defaults to -1 when absent; only an index different from the shown one triggers
            // showTrack, so the same track is not redrawn.
            final int trackIndex = intent.getIntExtra("com.mivorio.dev86290.app230693.extra.TRACK_INDEX", -1);
            if (trackIndex != episode.trackIndex) {
                episode.showTrack(trackIndex);
            }
        } else if ("com.mivorio.dev86290.app230693.broadcast.ERROR".equals(action)) {
            // Show error status
            if (episode.audioService != null) {
                // The error status is shown only while the audio service is bound.
                episode.showStatus(CacheState.ERROR);
            }
        }
    }
}
