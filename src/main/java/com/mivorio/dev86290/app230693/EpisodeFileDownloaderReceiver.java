/*
 * Follows FileDownloader broadcasts for the episode screen and drives its status text, the
 * download progress bar and the download and cancel menu items. Each branch compares the FROM_URI
 * extra with the episode's getCurrentUri() and ignores other tracks. PROGRESS sets text and bar,
 * while CANCELLED and ERROR set a final status and hide the bar. The bar is looked up lazily and
 * cached in episode.downloadProgress, which EpisodeAudioCacheServiceReceiver also uses to hide it
 * once a download completes.
 */
package com.mivorio.dev86290.app230693;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {
    
    /**
     * The screen being updated; set once in the constructor.
     */
    final Podcast3412_Episode episode;

    public EpisodeFileDownloaderReceiver(Podcast3412_Episode episode) {
        super();
        this.episode = episode;
    }

    // -------------------------------------------------------
    //   Callbacks
    // -------------------------------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app230693.FileDownloader.broadcast.PROGRESS".equals(action)) {
            // Update UI if this is current item
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
            // A null, empty or non-matching URI means the progress belongs to another episode and
            // is ignored.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev86290.app230693.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev86290.app230693.extra.TOTAL_BYTES", 0);
                // With an unknown total (0, or the extra missing) only the byte count is shown and
                // the bar is left as it is.
                if (totalBytes > 0) {
                    // Calculate progress string
                    episode.setStatusText("Downloading " + TimeFormat.formatProgress(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
        
                    // Calculate Integer values for progress and max
                    final int progress = TimeFormat.toInt(progressBytes);
                    final int max = TimeFormat.toInt(totalBytes);
        
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(max);
                        episode.downloadProgress.setProgress(progress);
                        // The bar hides itself once progress reaches max: 5,000,000 of 10,000,000
                        // bytes shows it, 10,000,000 of 10,000,000 hides it.
                        episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // Calculate progress string
                    episode.setStatusText("Downloading " + TimeFormat.formatSize(progressBytes, "%.1f %s"));
                }
                // Update menu items (to show cancel download)
                episode.updateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app230693.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // Update UI if this is current item
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
            // Cancellation shows CANCELLED, hides the bar and lets the menu offer download again.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // Show cancelled status
                episode.showStatus(CacheState.CANCELLED);
                // Hide progress bar
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                // Update menu items
                episode.updateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app230693.FileDownloader.broadcast.ERROR".equals(action)) {
            // Update UI if this is current item
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
            // A non-empty ERROR_MESSAGE is shown after "Error: "; otherwise the ERROR state's
            // display name is used. In both cases the bar is hidden.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // Get error message
                String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText("Error: " + errorMessage);
                } else {
                    episode.showStatus(CacheState.ERROR);
                }
                // Hide progress bar
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                // Update menu items
                episode.updateOptionsMenu();
            }
        }
    }
}
