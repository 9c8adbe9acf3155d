package com.mivorio.dev86290.app230693;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets an item's audio as the ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager.TYPE_*): copies the item's asset, local file or downloaded file into the
 * matching public folder through MediaStore and makes it the default sound, then broadcasts
 * RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev86290.app230693.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev86290.app230693.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev86290.app230693.SetRingtoneService.RINGTONE_TYPE";
    static final String ACTION_RINGTONE_SET = "com.mivorio.dev86290.app230693.SetRingtoneService.RINGTONE_SET";
    static final String ACTION_ERROR = "com.mivorio.dev86290.app230693.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = ACTION_ERROR;
        if (item != null) {
            try {
                Uri sound = store(item, openAudio(item, folder), type);
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                action = ACTION_RINGTONE_SET;
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_RINGTONE_TYPE, type);
        sendBroadcast(result);
    }

    /** The item's asset, local file, or the cache's download of a remote item. */
    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        }
        if (item.isLocal()) {
            Uri parsed = Uri.parse(uri);
            return new FileInputStream("file".equals(parsed.getScheme()) ? parsed.getPath() : uri);
        }
        // A remote item can be a sound only once it has been downloaded to the cache.
        return new FileInputStream(new AudioCacheMap().getLocalPath(uri));
    }

    /**
     * Enters a sound of the type in MediaStore, in the public folder of the type, and copies the
     * audio into it; returns its MediaStore URI. Before Android 10 the file is written directly.
     */
    private Uri store(AudioItem item, InputStream in, int type) throws IOException {
        String name = URLUtil.guessFileName(item.getUri(), null, null);
        String dirName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(name));
        String title = item.getTitle();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        try {
            Uri sound;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = getContentResolver().openOutputStream(sound);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(dirName);
                dir.mkdirs();
                File copy = new File(dir, name);
                values.put(MediaStore.MediaColumns.DATA, copy.getAbsolutePath());
                sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()), values);
                out = new FileOutputStream(copy);
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return sound;
        } finally {
            in.close();
        }
    }
}
