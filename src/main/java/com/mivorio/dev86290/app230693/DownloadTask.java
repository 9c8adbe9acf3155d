package com.mivorio.dev86290.app230693;

/**
 * One running download of FileDownloader: HttpDownloader stops once cancelled is set (from the main
 * thread) and reports its progress here, which FileDownloader broadcasts as PROGRESS.
 */
public class DownloadTask {
    /** Progress is broadcast at most this often, and when the last byte arrives. */
    private static final long PROGRESS_INTERVAL_MS = 250;

    private final FileDownloader downloader;
    private final String from;
    volatile boolean cancelled;
    private long lastReport;

    public DownloadTask(FileDownloader downloader, String from) {
        this.downloader = downloader;
        this.from = from;
    }

    /** total is -1 when the server gave no length. */
    void onProgress(long downloaded, long total) {
        long now = System.currentTimeMillis();
        if (downloaded == total || now - lastReport >= PROGRESS_INTERVAL_MS) {
            lastReport = now;
            downloader.broadcastProgress(from, downloaded, total);
        }
    }
}
