package com.mivorio.dev86290.app230693;

final class AnalyticsOptOutCallback implements com.google.analytics.tracking.android.as {
    final AnalyticsTracker owner;

    AnalyticsOptOutCallback(AnalyticsTracker owner) {
        this.owner = owner;
    }

    /**
     * Stores !optedOut as the analytics preference through the tracker's application context.
     */
    @Override
    public final void a(boolean optedOut) {
        Analytics.setAnalyticsEnabled(owner.appContext, !optedOut);
    }
}
