/*
 * Holds the shared AnalyticsTracker, created when this class first loads.
 */
package com.mivorio.dev86290.app230693;

final class AnalyticsTrackerHolder {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker((byte) 0);
}
