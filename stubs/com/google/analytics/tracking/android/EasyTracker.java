/*
 * Stand-in for Google Analytics' automatic activity tracker (com.google.analytics.tracking.android),
 * which can't be had. It records each started activity as a screen on its tracker (Tracker);
 * nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * The process-wide activity tracker: setContext at start-up, activityStart when an activity
 * starts, activityStop when it stops; getTracker() is its tracker.
 */
public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    private final Tracker tracker = new Tracker();
    private Context context;

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return INSTANCE.tracker;
    }

    public void setContext(Context appContext) {
        if (appContext != null) {
            context = appContext.getApplicationContext();
        }
    }

    /** An activity started: recorded as a screen view under its class name. */
    public void activityStart(Activity activity) {
        setContext(activity);
        tracker.sendView(activity.getClass().getName());
    }

    /** An activity stopped: nothing is queued, so there is nothing to send. */
    public void activityStop(Activity activity) {
    }
}
