/*
 * Stand-in for Google Analytics' app opt-out callback (com.google.analytics.tracking.android),
 * which can't be had. Part of the analytics stand-in: nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

/**
 * Told whether the app is opted out of analytics (see ap.a(as)).
 */
public interface as {
    void a(boolean optedOut);
}
