package com.mivorio.dev86290.app230693;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates of feeds and playlists: RFC 822 (with or without the day name and seconds),
 * ISO 8601 (with or without fractions, with an offset or Z) and plain yyyy-MM-dd, taken as UTC.
 */
final class DateParser {
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss Z",
        "EEE, d MMM yyyy HH:mm:ss zzz",
        "EEE, d MMM yyyy HH:mm Z",
        "EEE, d MMM yyyy HH:mm zzz",
        "d MMM yyyy HH:mm:ss Z",
        "d MMM yyyy HH:mm:ss zzz",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mmZ",
        "yyyy-MM-dd",
    };

    private DateParser() {
    }

    /** Null for null, empty or unreadable text. */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        // ISO 8601's "Z" and "+hh:mm" become "+0000" and "+hhmm", which pattern letter Z reads on
        // every Android version.
        if (s.length() > 10 && s.charAt(10) == 'T') {
            s = s.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }
}
