/*
 * Wraps one Google Analytics tracker, reached through getInstance, and init must run before
 * anything is sent. When tracking is switched on, init stores the application context and opens
 * the tracker with IP anonymizing. The call that first does this also registers an opt-out
 * callback, sets a dispatch period of 300, and puts an exception reporter in front of the previous
 * default handler. Sends and opt-out calls do nothing while the tracker or the GoogleAnalytics
 * instance is null.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Single instance through AnalyticsTrackerHolder. Every call below needs tracker or googleAnalytics,
 * which are set only when trackingEnabled is true.
 */
public final class AnalyticsTracker {
    private static boolean trackingEnabled = false;
    Context appContext;
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;

    private AnalyticsTracker() {
    }

    AnalyticsTracker(byte b) {
        this();
    }

    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.INSTANCE;
    }

    public final void init(Context context) {
        // Read before appContext is assigned below, so the one-time setup runs only on the call
        // that first stores a context. Repeat calls do not stack exception handlers.
        boolean firstRun = (appContext == null);
        if (context != null && trackingEnabled) {
            appContext = context.getApplicationContext();
            googleAnalytics = GoogleAnalytics.getInstance(context);
            tracker = googleAnalytics.getTracker("UA-XXXXXXXX-X");
            tracker.setAnonymizeIp(true);
            tracker.setAppVersion("3.2.9");
        }

        if (firstRun && tracker != null) {
            setCallback(new AnalyticsOptOutCallback(this));
            GAServiceManager.getInstance().setDispatchPeriod(300);
            Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
            // The previous default handler is passed along, so uncaught exceptions still reach it
            // after they are reported.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(tracker,
                    GAServiceManager.getInstance(), old, appContext));
        }
    }

    public final void setCallback(GoogleAnalytics.AppOptOutCallback callback) {
        if (googleAnalytics != null) {
            googleAnalytics.requestAppOptOut(callback);
        }
    }

    public final void trackScreen(String screenTitle) {
		if (tracker != null && trackingEnabled) {
			tracker.sendView(screenTitle);
		}
	}

	public final void trackEvent(String category, String action, String label, Long value) {
		if (tracker != null && trackingEnabled) {
            if (label == null) {
                label = "com.example.app";
            }
            tracker.sendEvent(category, action, label, value);
		}
	}

    public final void setOptOut(boolean disabled) {
        if (googleAnalytics != null) {
            googleAnalytics.setAppOptOut(disabled);
        }
    }

    public final void sendPing() {
        trackEvent("", "", "", 0L);
    }
}
