package com.mivorio.dev86290.app230693;

import android.app.AppGlobals;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks that need no Context from their callers: the network answer comes
 * from the running application's ConnectivityManager (AppGlobals gives the process's Application).
 */
public final class ConnectivityUtil {
    private ConnectivityUtil() {
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppGlobals.getInitialApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    /** True when the external storage is mounted for writing. */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
