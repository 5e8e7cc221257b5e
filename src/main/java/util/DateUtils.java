/*
 * Converts server time strings into other display patterns, parsing and formatting with
 * Locale.CHINA.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    /** How the server writes times, e.g. FlowerInfo.createTime. */
    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Rewrites a server time in the given pattern: "2016-03-05 08:00:00", "MM.dd" -> "03.05". */
    public static String formatDate(String time, String pattern) throws ParseException {
        // New formatters are built on each call, since a SimpleDateFormat is not safe to share
        // between threads. Input that doesn't match SERVER_FORMAT throws ParseException.
        return new SimpleDateFormat(pattern, Locale.CHINA)
                .format(new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(time));
    }
}
