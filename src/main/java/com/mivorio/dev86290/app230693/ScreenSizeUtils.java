/*
 * Classifies a screen as large when its display height exceeds 500 pixels.
 */
package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenSizeUtils {

    @SuppressWarnings("deprecation")
    public static boolean isLargeScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            if (!(context instanceof Activity)) {
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            } else {
                Activity activity = (Activity) context;
                // An Activity reports the default display's metrics through its window manager;
                // other contexts use their resources' metrics.
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
        }
        // A null context counts as large. Example: heightPixels 480 gives false and 800 gives
        // true. Null resources leave the metrics empty, so the height is 0 and the result is
        // false.
        return (context != null && metrics != null) ? metrics.heightPixels > 500 : true;
    }

}
