package com.mivorio.dev86290.app230693;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the FILENAME file in the app's files dir and
 * broadcasts LOADED with it in AUDIO_CACHE; a file not saved yet loads as an empty map. An
 * unreadable file broadcasts ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");
        AudioCacheMap cache = null;
        if (file != null && file.length() > 0) {
            if (!new File(getFilesDir(), file).exists()) {
                cache = new AudioCacheMap();
            } else {
                Parcel parcel = Parcel.obtain();
                try (InputStream in = openFileInput(file)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    byte[] data = bytes.toByteArray();
                    parcel.unmarshall(data, 0, data.length);
                    parcel.setDataPosition(0);
                    cache = new AudioCacheMap(parcel, (byte) 0);
                } catch (Exception e) {
                    // IOException, or a damaged file that the Parcel can't read back
                    e.printStackTrace();
                } finally {
                    parcel.recycle();
                }
            }
        }
        Intent broadcast = new Intent("com.mivorio.dev86290.app230693.AudioCacheLoader.broadcast."
                + (cache != null ? "LOADED" : "ERROR"));
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev86290.app230693.extra.FILENAME", file);
        if (cache != null) {
            broadcast.putExtra("com.mivorio.dev86290.app230693.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(broadcast);
    }
}
