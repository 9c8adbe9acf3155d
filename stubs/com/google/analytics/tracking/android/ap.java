/*
 * Stand-in for Google Analytics' entry point (com.google.analytics.tracking.android), which can't
 * be had. It hands out the recording trackers (bn) and keeps the app opt-out; nothing is sent
 * anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One per process: a tracker per tracking id, and the app-wide opt-out that stops all recording.
 */
public class ap {
    private static ap instance;

    private final Map<String, bn> trackers = new HashMap<>();
    private volatile boolean optedOut;

    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    /** The tracker for a tracking id, the same one on every call. */
    public synchronized bn a(String trackingId) {
        return trackers.computeIfAbsent(trackingId, id -> new bn());
    }

    /** Reports the current opt-out to the callback. */
    public void a(as callback) {
        callback.a(optedOut);
    }

    /** Opts the app out of analytics (true) or back in. */
    public void b(boolean optOut) {
        optedOut = optOut;
    }

    static synchronized boolean isOptedOut() {
        return instance != null && instance.optedOut;
    }
}
