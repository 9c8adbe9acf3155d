package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The episode screen's names for AdHelper's life-cycle hooks; the banner goes into the screen's
 * contentLayout when it has one.
 */
final class LifecycleHooks {
    private LifecycleHooks() {
    }

    static void onCreated(Activity activity) {
        View content = activity.findViewById(R.id.contentLayout);
        AdHelper.attach(activity, content instanceof LinearLayout ? (LinearLayout) content : null);
    }

    static void onStarted() {
        AdHelper.start();
    }

    static void onResumed(Activity activity) {
        AdHelper.resume(activity);
    }

    static void onPausing() {
        AdHelper.pause();
    }

    static void onPaused() {
        AdHelper.stopRefresh();
    }

    static void onStopped() {
        AdHelper.stop();
    }

    static void onBackPressed(Activity activity) {
        AdHelper.onBackPressed(activity);
    }
}
