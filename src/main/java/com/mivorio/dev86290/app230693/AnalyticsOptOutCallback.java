/*
 * Copies the opt-out state that Google Analytics reports into the enable_analytics preference,
 * inverted. It uses the application context that the owning tracker stored in init.
 */
package com.mivorio.dev86290.app230693;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutCallback implements GoogleAnalytics.AppOptOutCallback {
    final AnalyticsTracker owner;

    AnalyticsOptOutCallback(AnalyticsTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void reportAppOptOut(boolean optedOut) {
        Analytics.setAnalyticsEnabled(owner.appContext, !optedOut);
    }
}
