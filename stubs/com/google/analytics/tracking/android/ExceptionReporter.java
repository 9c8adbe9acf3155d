/*
 * Stand-in for Google Analytics' crash reporter (com.google.analytics.tracking.android), which
 * can't be had. It records an uncaught exception on the tracker and hands it on; nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Records an uncaught exception as an "Exception" event, then calls the previous handler.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final GAServiceManager dispatcher;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionReporter(Tracker tracker, GAServiceManager dispatcher,
            Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.dispatcher = dispatcher;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        tracker.sendEvent("Exception", ex.getClass().getName(), thread.getName(), null);
        dispatcher.dispatch();
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
