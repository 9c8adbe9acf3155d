package com.mivorio.dev86290.app230693;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap of the AUDIO_CACHE extra, in its Parcel form, to the FILENAME file in the
 * app's files dir, and broadcasts SAVED, or CANCELLED when no map came (the file stays as it
 * was), or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.mivorio.dev86290.app230693.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev86290.app230693.extra.AUDIO_CACHE");
        String result = "ERROR";
        if (cache == null) {
            result = "CANCELLED";
        } else if (file != null && file.length() > 0) {
            Parcel parcel = Parcel.obtain();
            try (FileOutputStream out = openFileOutput(file, Context.MODE_PRIVATE)) {
                cache.writeToParcel(parcel, 0);
                out.write(parcel.marshall());
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
        Intent broadcast = new Intent("com.mivorio.dev86290.app230693.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev86290.app230693.extra.FILENAME", file);
        sendBroadcast(broadcast);
    }
}
