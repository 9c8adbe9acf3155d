package com.mivorio.dev86290.app230693;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
 * matching public folder, registers the copy with MediaStore and makes it the default sound, then
 * broadcasts RINGTONE_SET, or ERROR when any step fails.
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
                File copy = copyAudio(item, folder, type);
                Uri sound = register(copy, item.getTitle(), type);
                if (sound != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                    action = ACTION_RINGTONE_SET;
                }
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_RINGTONE_TYPE, type);
        sendBroadcast(result);
    }

    /** Copies the item's audio into the public folder of the sound type; returns the copy. */
    private File copyAudio(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        } else if (item.isLocal()) {
            Uri parsed = Uri.parse(uri);
            in = new FileInputStream("file".equals(parsed.getScheme()) ? parsed.getPath() : uri);
        } else {
            // A remote item plays as a ringtone only once it has been downloaded to the cache.
            in = new FileInputStream(new AudioCacheMap().getLocalPath(uri));
        }
        String dirName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        File dir = Environment.getExternalStoragePublicDirectory(dirName);
        File copy = new File(dir, URLUtil.guessFileName(uri, null, null));
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy;
    }

    /** Enters the copy in MediaStore as a sound of the type, replacing an older entry of the file. */
    private Uri register(File copy, String title, int type) {
        String path = copy.getAbsolutePath();
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(copy).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : copy.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return getContentResolver().insert(table, values);
    }
}
