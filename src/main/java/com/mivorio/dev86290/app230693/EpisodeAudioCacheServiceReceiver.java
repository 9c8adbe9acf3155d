/*
 * Reacts to audio-cache broadcasts for one Podcast3412_Episode screen by updating its status text,
 * download progress bar and options menu, and on request by starting playback. Nearly every branch
 * first compares a URI extra with the episode's getCurrentUri(), so events about other tracks are
 * ignored; LOADED compares a file name with Podcast3412.CACHE_FILENAME instead. On DOWNLOADED or
 * ALREADY_IN_CACHE, the AUTOPLAY extra decides between sending AudioService a PLAY intent and
 * recording the item as DOWNLOADED in the cache service. The receiver reads and writes the
 * episode's package-private fields directly. Because the episode registers it in onStart and
 * unregisters it in onStop, those fields are in their started state whenever it runs.
 */
package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
    
    /**
     * The screen whose views and services every branch updates; it is set once in the constructor
     * and never replaced.
     */
    final Podcast3412_Episode episode;

    public EpisodeAudioCacheServiceReceiver(Podcast3412_Episode episode) {
        super();
        this.episode = episode;
    }

    // -------------------------------------------------------
    //   Callbacks
    // -------------------------------------------------------
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action picks the branch; an action with no matching branch falls through and
        // changes nothing.
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");
            // LOADED matches a cache file name rather than a track URI: the same name onStop saves
            // under, so only this screen's cache file triggers a menu refresh.
            if (fileName != null && fileName.equals(Podcast3412.CACHE_FILENAME)) {
                episode.updateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
            // A null or empty URI never matches, and comparing against the shown track keeps
            // progress for other episodes from touching this screen.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                episode.updateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app230693.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // Hide progress bar
                if (episode.downloadProgress == null) {
                    // The bar is looked up lazily and cached on the episode, where
                    // EpisodeFileDownloaderReceiver shares it; if the layout has no such view it
                    // stays null and hiding is skipped.
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                // Update menu items
                episode.updateOptionsMenu();

                // AUTOPLAY defaults to false when absent, so a plain download only marks the file
                // DOWNLOADED; the Download & Play path through AudioCacheService sets it to true.
                if (intent.getBooleanExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", false)) {
                    // Play immediately
                    Intent startIntent = new Intent("com.mivorio.dev86290.app230693.audio.action.PLAY", null, episode, AudioService.class);
                    episode.showStatus(CacheState.PLAYING);
                    // -1 means no position is known. It stays -1 while audioService is unbound,
                    // and then setState is used instead of setStateAtPosition. Example: a bound
                    // service reporting 90000 leads to setStateAtPosition(fromUri, 90000,
                    // PLAYING).
                    int playPosition = -1;
                    // fromUri was already checked for null above; what matters here is that the
                    // cache service is bound and a playlist is loaded, otherwise no cache state is
                    // written.
                    if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                        if (episode.audioService != null) {
                            playPosition = episode.audioService.getPosition();
                        }
                        if (playPosition != -1) {
                            episode.cacheService.setStateAtPosition(fromUri, playPosition, CacheState.PLAYING);
                        } else {
                            episode.cacheService.setState(fromUri, CacheState.PLAYING);
                        }
                    }
                    // The index shown on this screen, so the PLAY request refers to the same track
                    // whose download just finished.
                    startIntent.putExtra("com.mivorio.dev86290.app230693.extra.TRACK_INDEX", episode.trackIndex);
                    // Same player type 2 as playTrack, so EpisodeAudioServiceReceiver follows the
                    // resulting state broadcasts. No SEEK_TO is sent here.
                    startIntent.putExtra("com.mivorio.dev86290.app230693.extra.PLAYER_TYPE", 2);
                    // Starts AudioService and binds to it if the screen is not yet bound; if it is
                    // already bound, the seek bar is refreshed instead.
                    episode.startPlaybackService(startIntent);
                } else {
                    // Same position lookup as the autoplay branch, but the item is recorded as
                    // DOWNLOADED and nothing is played.
                    episode.showStatus(CacheState.DOWNLOADED);
                    int playPosition = -1;
                    if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                        if (episode.audioService != null) {
                            playPosition = episode.audioService.getPosition();
                        }
                        if (playPosition != -1) {
                            episode.cacheService.setStateAtPosition(fromUri, playPosition, CacheState.DOWNLOADED);
                        } else {
                            episode.cacheService.setState(fromUri, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.DELETED".equals(action)) {
            // Update UI if this is current item
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
            // Deletion of another episode's file is ignored; only the shown track gets the deleted
            // text, the delayed update and the toast.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // Show deleted status
                episode.setStatusText(context.getString(R.string.status_deleted));

                // Update the UI after an interval
                if (episode.handler != null) {
                    // A CacheStateUpdateRunnable holding this receiver runs on the episode's
                    // handler after 4500 ms, so the deleted text stays on screen for about 4.5
                    // seconds first.
                    episode.handler.postDelayed(new CacheStateUpdateRunnable(this), 4500);
                }

                // Notify user of deletion
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
            // Cancellation of the shown track's cache download shows CANCELLED and refreshes the
            // menu so the download item can reappear.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // Show cancelled status
                episode.showStatus(CacheState.CANCELLED);

                // Update menu items
                episode.updateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.ERROR".equals(action)) {
            // Update UI if this is current item
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILE");
            // ERROR carries the track in the FILE extra rather than FROM_URI, but it is matched
            // against the current URI in the same way.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // Get error message
                String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.ERROR_MESSAGE");
                // A non-empty message is shown after "Error: "; a missing or empty one falls back
                // to the ERROR state's display name.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText("Error: " + errorMessage);
                } else {
                    episode.showStatus(CacheState.ERROR);
                }

                // Update menu items
                episode.updateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app230693.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILE");
            // STATUS_CHANGE also uses the FILE extra; null, empty or other tracks' files are
            // ignored.
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
                String statusText = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.STATUS");
                if (statusText != null) {
                    // The STATUS extra must be the exact name of a CacheState constant, for
                    // example "PAUSED" gives CacheState.PAUSED; Enum.valueOf throws
                    // IllegalArgumentException for any other text.
                    CacheState status = CacheState.valueOf(statusText);
                    episode.showStatus(status);
                    episode.updateOptionsMenu();
                }
            }
        }
    }
}
