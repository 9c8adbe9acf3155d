/*
 * Stand-in for Google Analytics' dispatcher (com.google.analytics.tracking.android), which can't be
 * had. The recorded hits stay in their trackers' lists, so there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

/**
 * Process-wide dispatcher: setDispatchPeriod sets the dispatch period in seconds, dispatch()
 * dispatches now.
 */
public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setDispatchPeriod(int periodSeconds) {
    }

    public void dispatch() {
    }
}
