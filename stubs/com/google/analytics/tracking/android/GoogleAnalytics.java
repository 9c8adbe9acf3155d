/*
 * Stand-in for Google Analytics' entry point (com.google.analytics.tracking.android), which can't
 * be had. It hands out the recording trackers (Tracker) and keeps the app opt-out; nothing is sent
 * anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One per process: a tracker per tracking id, and the app-wide opt-out that stops all recording.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();
    private volatile boolean optedOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker for a tracking id, the same one on every call. */
    public synchronized Tracker getTracker(String trackingId) {
        return trackers.computeIfAbsent(trackingId, id -> new Tracker());
    }

    /** Reports the current opt-out to the callback. */
    public void requestAppOptOut(AppOptOutCallback callback) {
        callback.reportAppOptOut(optedOut);
    }

    /** Opts the app out of analytics (true) or back in. */
    public void setAppOptOut(boolean optOut) {
        optedOut = optOut;
    }

    static synchronized boolean isOptedOut() {
        return instance != null && instance.optedOut;
    }

    /**
     * Told whether the app is opted out of analytics (see requestAppOptOut).
     */
    public interface AppOptOutCallback {
        void reportAppOptOut(boolean optedOut);
    }
}
