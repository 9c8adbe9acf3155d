package com.mivorio.dev86290.app230693;

import java.util.Locale;

/**
 * Texts for times, percentages and sizes: "m:ss", "h:mm:ss" from an hour up, "25%", "1.5 MB".
 * A negative time counts as 0.
 */
final class TimeFormat {
    private static final String SIZE_FORMAT = "%.1f %s";
    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    private TimeFormat() {
    }

    /** An item duration in seconds, for the screens and list rows. */
    static String formatSeconds(int seconds) {
        return format(seconds);
    }

    /** A position or duration in milliseconds. */
    static String formatTime(int millis) {
        return format(millis / 1000L);
    }

    private static String format(long seconds) {
        long s = Math.max(0L, seconds);
        if (s >= 3600L) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600L, s / 60L % 60L, s % 60L);
        }
        return String.format(Locale.US, "%d:%02d", s / 60L, s % 60L);
    }

    /** The share of duration that position has reached, both in seconds, from 0% to 100%. */
    static String formatPercent(int position, int duration) {
        long percent = duration > 0 ? Math.min(100L, Math.max(0L, position * 100L / duration)) : 0L;
        return percent + "%";
    }

    /** bytes in the largest unit that leaves at least 1, filled into fmt as (number, unit). */
    static String formatSize(long bytes, String fmt) {
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024.0 && unit < SIZE_UNITS.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return String.format(fmt, value, SIZE_UNITS[unit]);
    }

    /** fmt (e.g. "%1$s of %2$s") filled with the two sizes. */
    static String formatProgress(long done, long total, String fmt) {
        return String.format(fmt, formatSize(done, SIZE_FORMAT), formatSize(total, SIZE_FORMAT));
    }

    /** value clamped to the int range, for a ProgressBar. */
    static int toInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
