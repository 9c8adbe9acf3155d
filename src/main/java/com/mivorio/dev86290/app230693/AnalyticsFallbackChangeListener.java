/*
 * Logs a disable or enable event when the analytics checkbox changes, and dispatches queued hits
 * at once on disable. Unlike the tracker variant it never sets an app opt-out, and it always
 * accepts the new value.
 */
package com.mivorio.dev86290.app230693;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsFallbackChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean disabled = !((Boolean) newValue);
        if (disabled) {
            Analytics.trackAll("Analytics", "Disabled in Prefs", null);
            GAServiceManager.getInstance().dispatch();
        }
        if (!disabled) {
            Analytics.trackAll("Analytics", "Enabled in Prefs", null);
        }
        return true;
    }
}
