/*
 * Routes tracking calls to analytics back ends according to static switches: EasyTracker when
 * analyticsEnabled is set, AnalyticsTracker when trackerEnabled is set. trackAll fans one event
 * out to both, and the AdMob report helpers go through it. The user's choice lives in the default
 * shared preferences under enable_analytics. setupPreferences adds that checkbox to a settings
 * screen and attaches a change listener only when trackerEnabled or fallbackEnabled is set. With
 * the switch values shown, only the EasyTracker paths run.
 */
package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import com.google.analytics.tracking.android.EasyTracker;

public final class Analytics {
	private static boolean analyticsEnabled = true;
	private static boolean trackerEnabled = false;
	private static boolean fallbackEnabled = false;

    static void stopActivityTracking(Activity activity) {
        if (analyticsEnabled) {
            EasyTracker.getInstance().activityStop(activity);
        }
        if (trackerEnabled) {
            AnalyticsTracker.getInstance().sendPing();
        }
    }

    static void startActivityTracking(Activity context, String title) {
        if (analyticsEnabled) {
            EasyTracker.getInstance().activityStart(context);
        }
        if (trackerEnabled) {
            AnalyticsTracker.getInstance().trackScreen(title);
        }
	}

    static void initTracking(Context context) {
        if (analyticsEnabled) {
            EasyTracker.getInstance().setContext(context);
        }
        if (trackerEnabled) {
            AnalyticsTracker.getInstance().init(context);
        }
    }

    static void setAnalyticsEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
                sharedPreferencesEditor.putBoolean("enable_analytics", enabled);
                // commit writes synchronously and returns only after the value has been stored.
                sharedPreferencesEditor.commit();
            }
        }
	}

	static void setupPreferences(SherlockPreferenceActivity mainPage) {
		// The settings screen gains the analytics section only when at least one switch is on.
		if (isAnyEnabled()) {
			mainPage.addPreferencesFromResource(R.xml.analytics_prefs);
			CheckBoxPreference cbPref = (CheckBoxPreference) mainPage.findPreference("enable_analytics");
			if (cbPref != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainPage);
                if (prefs != null) {
                    // The opt-out listener keeps the stored preference and the checkbox in step
                    // with the opt-out state that Google Analytics reports. It is registered only
                    // on the tracker branch.
                    AnalyticsOptOutListener optOutListener = new AnalyticsOptOutListener(prefs, cbPref);
                    if (trackerEnabled) {
                        AnalyticsTracker.getInstance().setCallback(optOutListener);
                        cbPref.setOnPreferenceChangeListener(new AnalyticsEnabledChangeListener());
                    } else if (fallbackEnabled) {
                        cbPref.setOnPreferenceChangeListener(new AnalyticsFallbackChangeListener());
                    }
                }
            }
		}
	}

    static void trackScreen(String title) {
		if (analyticsEnabled) {
			EasyTracker.getInstance();
			EasyTracker.getTracker().sendView(title);
		}
	}

	static void trackEvent(String category, String action, String label) {
		if (analyticsEnabled) {
			EasyTracker.getInstance();
			EasyTracker.getTracker().sendEvent(category, action, label, null);
		}
	}

	static boolean isAnyEnabled() {
		return (analyticsEnabled || trackerEnabled || fallbackEnabled);
	}

	static void reportAdMobClick() {
		trackAll("AdMob", "Clicked", null);
	}

	static void trackTrackerEvent(String category, String action, String label) {
        if (trackerEnabled) {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
        }
	}

	static boolean isAnalyticsEnabled(Context context) {
		boolean doAnalytics = false;
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				// Returns true when the key was never written. A null context or null preferences
				// gives false.
				doAnalytics = prefs.getBoolean("enable_analytics", true);
			}
		}

		return doAnalytics;
	}

	static void reportAdMobReceived() {
		trackAll("AdMob", "Received", null);
	}

	static void trackAll(String category, String action, String label) {
		// EasyTracker goes first, then AnalyticsTracker. Each call checks its own switch, so a
		// disabled back end is skipped.
		trackEvent(category, action, label);
		trackTrackerEvent(category, action, label);
	}

	static void reportAdMobFailed() {
		trackAll("AdMob", "Failed (Nothing Received)", null);
	}
}
