/*
 * Stand-in for Google Analytics' tracker (com.google.analytics.tracking.android), which can't be
 * had. It records the screens and events it is given in a list instead of sending them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records hits, in order, as "screen NAME" or "event CATEGORY/ACTION/LABEL/VALUE"; nothing is
 * recorded while the app is opted out (GoogleAnalytics.setAppOptOut(true)).
 */
public class Tracker {
    /** Every hit recorded, for tests to read. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    private boolean anonymizeIp;
    private String appVersion;

    public void setAnonymizeIp(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    /** Records a screen view. */
    public void sendView(String screenName) {
        record("screen " + screenName);
    }

    /** Records an event; value may be null. */
    public void sendEvent(String category, String action, String label, Long value) {
        record("event " + category + "/" + action + "/" + label + "/" + value);
    }

    private void record(String hit) {
        if (!GoogleAnalytics.isOptedOut()) {
            hits.add(hit);
        }
    }
}
