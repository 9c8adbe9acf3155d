package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * URL helpers for the web screen and the ad listener: opening a link outside the app, and
 * handing direct links to audio or video files to a player app. ActivityNotFoundException from
 * openUrl and openInBrowser is left to the callers.
 */
final class UrlUtils {

    private UrlUtils() {
    }

    /** Opens the URL in the app that views it (the browser for a web link). */
    static void openUrl(Context context, String url) {
        openInBrowser(context, url);
    }

    /** Sends the URL out with ACTION_VIEW. */
    static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True for a direct link to an audio or video file, judged by the MIME type of its extension. */
    static boolean isSpecialUrl(String url) {
        return getMediaType(url) != null;
    }

    /**
     * Opens a direct audio or video link in a player app. Returns false, having started nothing,
     * when the URL is not such a link or no app can take it.
     */
    static boolean handleSpecialUrl(Activity activity, String url) {
        String type = getMediaType(url);
        if (type == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), type);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /** The audio/* or video/* MIME type of the URL's file extension, or null. */
    private static String getMediaType(String url) {
        if (url == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.length() == 0) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (type != null && (type.startsWith("audio/") || type.startsWith("video/"))) {
            return type;
        }
        return null;
    }
}
