/*
 * When the checkbox is turned off, logs a disable event and dispatches it before opting out. When
 * it is turned on, clears the opt-out before logging the enable event. Either way the event is
 * sent while tracking is still on, and returning true accepts the value.
 */
package com.mivorio.dev86290.app230693;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsEnabledChangeListener implements Preference.OnPreferenceChangeListener {
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean disabled = !((Boolean) newValue);
		if (disabled) {
			Analytics.trackAll("Analytics", "Disabled in Prefs", null);
			GAServiceManager.getInstance().dispatch();
		}
		AnalyticsTracker.getInstance().setOptOut(disabled);
		if (!disabled) {
			Analytics.trackAll("Analytics", "Enabled in Prefs", null);
		}
		return true;
	}
}
