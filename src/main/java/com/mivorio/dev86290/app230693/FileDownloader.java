/*
 * Downloads a URL to a local file on the IntentService worker thread, one queued request at a
 * time, and reports each stage by broadcast. onStartCommand runs on the main thread and handles
 * cancel requests there instead of queueing them. onHandleIntent reads the request extras, calls
 * downloadFile, then broadcasts CANCELLED, DOWNLOADED or nothing further. The volatile fields
 * fromUri, cancelled and downloadTask are how the two threads and onDestroy reach the running
 * download.
 */
package com.mivorio.dev86290.app230693;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * URI of the download being handled, written on the worker thread and read on the main thread
     * to match cancel requests.
     */
    private volatile String fromUri = null;
    /**
     * Set by a matching cancel or by onDestroy and cleared when each request starts; read after
     * downloadFile returns to pick the CANCELLED broadcast.
     */
    private volatile boolean cancelled = false;
    /**
     * Task of the running download; both cancel paths set its own cancelled field as well as this
     * service's flag.
     */
    volatile DownloadTask downloadTask;

    public FileDownloader() {
        // The name is given to the IntentService worker thread.
        super("FileDownloader");
    }

    /**
     * Returns the target file, or the existing file when overwriting is off; returns null on a
     * null argument or an IOException, and throws when no file name can be derived.
     */
    private File downloadFile(String from, String to,
            String acceptMimeType, Collection rejectMimeTypes,
            boolean overwriteIfExists) {
        if (from == null || to == null) {
            return null;
        }

        File outputFile = new File(to);
        if (outputFile.isDirectory()) {
            String realName = URLUtil.guessFileName(from, null, null);
            if (realName == null) {
                throw new IllegalArgumentException("Could not determine filename.");
            }
            outputFile = new File(outputFile, realName);
        }

        // Nothing is fetched and no DOWNLOADING broadcast goes out, yet onHandleIntent still sends
        // DOWNLOADED for the returned file.
        if (!overwriteIfExists && outputFile.exists()) {
            return outputFile;
        }

        // Keep Wi-Fi awake while the download runs.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {
            if (lock != null) {
                // Without reference counting, the single release in finally fully undoes the
                // acquire.
                lock.setReferenceCounted(false);
                try {
                    lock.acquire();
                }
                catch (final UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            String localPath = outputFile.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", from);
            intent.putExtra("com.mivorio.dev86290.app230693.extra.TO_PATH", localPath);
            // Carries the resolved absolute path, which differs from the TO_PATH extra when that
            // named a directory.
            sendBroadcast(intent);

            // Stored in the field before the transfer starts so a cancel that arrives mid-transfer
            // can reach it.
            this.downloadTask = new DownloadTask(this, from);
            HttpDownloader.download(from, outputFile, acceptMimeType, rejectMimeTypes, downloadTask);

            return outputFile;
        } catch (IOException ex) {
            ex.printStackTrace();
            broadcastError(from, ex.getMessage());
        }
        finally {
            // Runs on every exit, including unchecked exceptions; the isHeld check covers an
            // acquire that failed.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }
        return null;
    }

    private void broadcastCancelled(String from) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", from);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String from, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev86290.app230693.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    /**
     * Not private, so other classes in the package can report byte counts for a download through
     * it.
     */
    final void broadcastProgress(String from, long downloaded, long total) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev86290.app230693.extra.PROGRESS_BYTES", downloaded);
        intent.putExtra("com.mivorio.dev86290.app230693.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Marks both flags so a download still in progress sees the stop.
        this.cancelled = true;
        if (this.downloadTask != null) {
            this.downloadTask.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
         // A cancel stops only the download it was meant for, so the next queued one starts afresh.
         this.cancelled = false;
         // Assigned before the download so onStartCommand can match cancel requests against it.
         this.fromUri = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
         String toPath = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.TO_PATH");
         String acceptMimeType = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.ACCEPT_HEADER");
         ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app230693.extra.UNACCEPTABLE_MIME_TYPES");
         // Overwriting is the default when the extra is absent.
         boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app230693.extra.OVERWRITE", true);

         if (this.fromUri != null && toPath != null) {

             File file = downloadFile(this.fromUri, toPath, acceptMimeType, unacceptableMimeTypes, overwrite);

             // Checked before the result, so a cancel wins even when downloadFile returned a file.
             if (cancelled) {
                 broadcastCancelled(this.fromUri);
             }
             else if (file != null) {
                 String fileUri = this.fromUri;
                 String newPath = file.getAbsolutePath();

                 boolean autoPlay = intent
                         .getBooleanExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", false);

                 Intent broadcastIntent = new Intent();
                 broadcastIntent.setAction("com.mivorio.dev86290.app230693.FileDownloader.broadcast.DOWNLOADED");
                 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                 broadcastIntent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI", fileUri);
                 broadcastIntent.putExtra("com.mivorio.dev86290.app230693.extra.TO_PATH", newPath);
                 broadcastIntent.putExtra("com.mivorio.dev86290.app230693.extra.AUTOPLAY", autoPlay);
                 sendBroadcast(broadcastIntent);
             }
         }
         else {
             // Sent when the URI or path is missing; the URI in it may be null.
             broadcastError(this.fromUri, "Invalid Parameters");
         }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here on the main thread so it can reach a download running on the worker
            // thread; every other intent goes to super, which queues it.
            if (action != null && action.equals("com.mivorio.dev86290.app230693.FileDownloader.action.CANCEL")) {
                String from = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FROM_URI");
                // A cancel request without a URI cancels the current download.
                if (from == null || (from.length() > 0 && from.equals(this.fromUri))) {
                    this.cancelled = true;
                    if (this.downloadTask != null) {
                        this.downloadTask.cancelled = true;
                    }
                    // Reports the current download's URI, not the extra, so a cancel without a URI
                    // still names what it stopped.
                    broadcastCancelled(this.fromUri);
                }
                // A cancel request is no download: it isn't queued for onHandleIntent.
                return START_NOT_STICKY;
            }
        }
        // Super queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
