package com.dordevo.wechatc.utils.app;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting. Patterns are SimpleDateFormat patterns; local means the device's
 * time zone.
 */
public class DateUtils {

    /**
     * Server times that utcToLocal* accept, tried in order after a trailing zone ("Z" or
     * "+08:00") and fractions of a second have been split off: "2099-12-31T00:00:00",
     * "2099-12-31 00:00:00", "2099-12-31T00:00", "2099-12-31 00:00" and "2099-12-31".
     */
    private static final String[] UTC_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
    };

    /**
     * Local time text for a millisecond timestamp, e.g. formatDate("MM-dd", millis).
     */
    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Same as formatDate with the arguments the other way round.
     */
    public static String format(long millis, String pattern) {
        return formatDate(pattern, millis);
    }

    /**
     * Reads local time text with the given pattern. Returns null for empty or unreadable text.
     */
    public static Date parseDate(String pattern, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads a server time given in UTC and returns its timestamp in milliseconds. An explicit
     * zone in the text ("Z", "+08:00", "+0800") is honoured instead of UTC. Returns 0 for empty
     * or unreadable text, which callers treat as a time long past.
     */
    public static long utcToLocalTimestap(String utcTime) {
        if (TextUtils.isEmpty(utcTime)) {
            return 0;
        }
        String text = utcTime.trim();
        TimeZone zone = TimeZone.getTimeZone("UTC");

        // Split off a trailing zone: "Z", or a sign and offset after the time part.
        if (text.endsWith("Z") || text.endsWith("z")) {
            text = text.substring(0, text.length() - 1);
        } else if (text.length() > 10) {
            int sign = Math.max(text.lastIndexOf('+'), text.lastIndexOf('-'));
            if (sign > 10) {
                String offset = text.substring(sign + 1).replace(":", "");
                if (offset.matches("\\d{2}|\\d{4}")) {
                    if (offset.length() == 2) {
                        offset += "00";
                    }
                    zone = TimeZone.getTimeZone("GMT" + text.charAt(sign) + offset.substring(0, 2) + ":" + offset.substring(2));
                    text = text.substring(0, sign);
                }
            }
        }

        // Fractions of a second: kept as milliseconds (first three digits).
        long millis = 0;
        int dot = text.lastIndexOf('.');
        if (dot > 10) {
            String fraction = text.substring(dot + 1);
            if (fraction.matches("\\d+")) {
                millis = Long.parseLong((fraction + "00").substring(0, 3));
                text = text.substring(0, dot);
            }
        }

        for (String pattern : UTC_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(zone);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // parse stops quietly before trailing text, so the pattern must cover the whole text.
            if (date != null && position.getIndex() == text.length()) {
                return date.getTime() + millis;
            }
        }
        return 0;
    }

    /**
     * A server time given in UTC, as local time text in the given pattern. Returns "" for empty
     * or unreadable text.
     */
    public static String utcToLocal(String utcTime, String pattern) {
        long millis = utcToLocalTimestap(utcTime);
        if (millis == 0) {
            return "";
        }
        return formatDate(pattern, millis);
    }
}
