package com.mivorio.dev86290.app230693;

import android.app.Activity;

/**
 * The list screen's end-of-onCreate hook: LifecycleHooks.onCreated, which keeps a banner already
 * attached.
 */
final class StartupHelper {
    private StartupHelper() {
    }

    static void onActivityCreated(Activity activity) {
        LifecycleHooks.onCreated(activity);
    }
}
