/*
 * Stand-in for Google Analytics' automatic activity tracker (com.google.analytics.tracking.android),
 * which can't be had. It records each started activity as a screen on its tracker (bn); nothing
 * is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * The process-wide activity tracker: a(Context) at start-up, a(Activity) when an activity starts,
 * b(Activity) when it stops; b() is its tracker.
 */
public class n {
    private static final n INSTANCE = new n();

    private final bn tracker = new bn();
    private Context context;

    public static n a() {
        return INSTANCE;
    }

    public static bn b() {
        return INSTANCE.tracker;
    }

    public void a(Context appContext) {
        if (appContext != null) {
            context = appContext.getApplicationContext();
        }
    }

    /** An activity started: recorded as a screen view under its class name. */
    public void a(Activity activity) {
        a((Context) activity);
        tracker.c(activity.getClass().getName());
    }

    /** An activity stopped: nothing is queued, so there is nothing to send. */
    public void b(Activity activity) {
    }
}
