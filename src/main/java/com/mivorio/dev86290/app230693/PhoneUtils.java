/*
 * Treats any screen that ScreenSizeUtils does not call large as small.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;

public final class PhoneUtils {

    public static boolean isSmallScreen(Context context) {
        return !ScreenSizeUtils.isLargeScreen(context);
    }

}
