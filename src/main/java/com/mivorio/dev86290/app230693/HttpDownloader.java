package com.mivorio.dev86290.app230693;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file with an HTTP GET.
 */
public final class HttpDownloader {
    private HttpDownloader() {
    }

    /**
     * Sends accept as the Accept header; an answer other than 2xx, or one whose content type is in
     * rejectMimeTypes, throws IOException before the file is touched. Reports progress to the task
     * and stops when the task is cancelled. A cancelled or broken transfer leaves no file behind.
     */
    public static File download(String from, File file, String accept,
            Collection rejectMimeTypes, DownloadTask task) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
        try {
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            if (type != null && rejectMimeTypes != null) {
                String mimeType = type.split(";")[0].trim().toLowerCase(Locale.US);
                if (rejectMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type: " + mimeType);
                }
            }
            long total = connection.getContentLengthLong();
            boolean complete = false;
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while (!task.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    task.onProgress(done, total);
                }
                complete = !task.cancelled;
            } finally {
                if (!complete) {
                    file.delete();
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
