/*
 * Stand-in for Google Analytics' dispatcher (com.google.analytics.tracking.android), which can't be
 * had. The recorded hits stay in their trackers' lists, so there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

/**
 * Process-wide dispatcher: a(int) sets the dispatch period in seconds, c() dispatches now.
 */
public class v {
    private static final v INSTANCE = new v();

    public static v a() {
        return INSTANCE;
    }

    public void a(int periodSeconds) {
    }

    public void c() {
    }
}
