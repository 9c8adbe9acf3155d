/*
 * Stand-in for Google Analytics' crash reporter (com.google.analytics.tracking.android), which
 * can't be had. It records an uncaught exception on the tracker and hands it on; nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Records an uncaught exception as an "Exception" event, then calls the previous handler.
 */
public class s implements Thread.UncaughtExceptionHandler {
    private final bn tracker;
    private final v dispatcher;
    private final Thread.UncaughtExceptionHandler previous;

    public s(bn tracker, v dispatcher, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.dispatcher = dispatcher;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        tracker.a("Exception", ex.getClass().getName(), thread.getName(), null);
        dispatcher.c();
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
