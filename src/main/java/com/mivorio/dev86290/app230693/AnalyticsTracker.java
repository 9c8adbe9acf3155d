package com.mivorio.dev86290.app230693;

import android.content.Context;

/**
 * Single instance through AnalyticsTrackerHolder. Every call below needs tracker or gaTracker,
 * which are set only when trackingEnabled is true.
 */
public final class AnalyticsTracker {
    private static boolean trackingEnabled = false;
    Context appContext;
    private com.google.analytics.tracking.android.ap gaTracker;
    private com.google.analytics.tracking.android.bn tracker;

    private AnalyticsTracker() {
    }

    AnalyticsTracker(byte b) {
        this();
    }

    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.INSTANCE;
    }

    public final void init(Context context) {
        // firstRun is read before appContext is assigned. This way the callback and the crash
        // handler, which wraps the previous default handler, are installed only once.
        boolean firstRun = (appContext == null);
        if (context != null && trackingEnabled) {
            appContext = context.getApplicationContext();
            gaTracker = com.google.analytics.tracking.android.ap.a(context);
            tracker = gaTracker.a("UA-XXXXXXXX-X");
            tracker.a(true);
            tracker.b("3.2.9");
        }

        if (firstRun && tracker != null) {
            setCallback(new AnalyticsOptOutCallback(this));
            com.google.analytics.tracking.android.v.a().a(300);
            Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(tracker,
                    com.google.analytics.tracking.android.v.a(), old, appContext));
        }
    }

    public final void setCallback(com.google.analytics.tracking.android.as callback) {
        if (gaTracker != null) {
            gaTracker.a(callback);
        }
    }

    public final void trackScreen(String screenTitle) {
		if (tracker != null && trackingEnabled) {
			tracker.c(screenTitle);
		}
	}

	public final void trackEvent(String category, String action, String label, Long value) {
		if (tracker != null && trackingEnabled) {
            // A null label is replaced with a fixed default.
            if (label == null) {
                label = "com.example.app";
            }
            tracker.a(category, action, label, value);
		}
	}

    public final void setOptOut(boolean disabled) {
        if (gaTracker != null) {
            gaTracker.b(disabled);
        }
    }

    /**
     * Sends an event with empty fields and value 0.
     */
    public final void sendPing() {
        trackEvent("", "", "", 0L);
    }
}
