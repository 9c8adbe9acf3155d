/*
 * Receives the app opt-out state from Google Analytics and writes its inverse to both the
 * enable_analytics preference and the settings checkbox, so the stored value and the screen agree.
 * Analytics.setupPreferences creates it with the screen's preferences and checkbox.
 */
package com.mivorio.dev86290.app230693;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutListener implements GoogleAnalytics.AppOptOutCallback {
	final SharedPreferences mPrefs;
	final CheckBoxPreference mCheckBoxPref;

	AnalyticsOptOutListener(SharedPreferences prefs, CheckBoxPreference cbPref) {
		mPrefs = prefs;
		mCheckBoxPref = cbPref;
	}

	@Override
	public final void reportAppOptOut(boolean optedOut) {
		boolean enabled = !optedOut;

		SharedPreferences.Editor sharedPreferencesEditor = mPrefs.edit();
		sharedPreferencesEditor.putBoolean("enable_analytics", enabled);
		sharedPreferencesEditor.commit();

		mCheckBoxPref.setChecked(enabled);
	}
}
