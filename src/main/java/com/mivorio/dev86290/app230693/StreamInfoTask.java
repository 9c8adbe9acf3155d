package com.mivorio.dev86290.app230693;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks a live stream: a GET with "Icy-MetaData: 1" whose 2xx answer counts as online, with the
 * URL reached and the icy headers. When the server interleaves metadata (icy-metaint), the first
 * block's StreamTitle is read too. The status goes to the StreamStatusListener, the metadata to the
 * MetadataFetchListener when there is one. A stream that can't be reached gives StreamStatus.empty().
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamStatus> implements CancellableFuture {
    private static final int MAX_METADATA_INTERVAL = 65536;
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    final StreamStatusListener listener;
    final MetadataFetchListener metadataListener;

    public StreamInfoTask(final StreamStatusListener listener) {
        this(listener, null);
    }

    StreamInfoTask(final StreamStatusListener listener, final MetadataFetchListener metadataListener) {
        this.listener = listener;
        this.metadataListener = metadataListener;
    }

    @Override
    protected StreamStatus doInBackground(final String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null || urls[0].length() == 0) {
            return StreamStatus.empty();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Icy-MetaData", "1");
            final int code = connection.getResponseCode();
            final boolean online = code >= 200 && code < 300;
            final String reached = connection.getURL().toString();
            TrackMetadata metadata = TrackMetadata.empty();
            final int interval = connection.getHeaderFieldInt("icy-metaint", 0);
            if (online && interval > 0 && interval <= MAX_METADATA_INTERVAL) {
                try {
                    metadata = readMetadata(connection.getInputStream(), interval, reached);
                } catch (IOException e) {
                    // A stream that breaks off before its first block is still online.
                    metadata = TrackMetadata.empty();
                }
            }
            return new StreamStatus(online, reached, connection.getHeaderField("icy-name"),
                    connection.getHeaderField("icy-genre"), connection.getHeaderField("icy-description"),
                    connection.getHeaderField("icy-br"), metadata);
        } catch (IOException e) {
            return StreamStatus.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Skips the first interval of audio and reads the metadata block after it: one length byte
     * (in units of 16 bytes), then text such as "StreamTitle='Artist - Song';StreamUrl='';".
     */
    private static TrackMetadata readMetadata(final InputStream in, final int interval, final String url)
            throws IOException {
        final byte[] audio = new byte[interval];
        readFully(in, audio);
        final int length = in.read() * 16;
        if (length <= 0) {
            return TrackMetadata.empty();
        }
        final byte[] block = new byte[length];
        readFully(in, block);
        final Matcher matcher = STREAM_TITLE.matcher(new String(block, "UTF-8").trim());
        if (!matcher.find() || matcher.group(1).length() == 0) {
            return TrackMetadata.empty();
        }
        return new TrackMetadataBuilder().title(matcher.group(1)).url(url).build();
    }

    private static void readFully(final InputStream in, final byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            final int count = in.read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                throw new IOException("stream ended");
            }
            offset += count;
        }
    }

    @Override
    protected void onPostExecute(final StreamStatus status) {
        if (this.listener != null) {
            this.listener.onStreamResult(status);
        }
        if (this.metadataListener != null) {
            this.metadataListener.onFetchDone(status.getMetadata());
        }
    }
}
