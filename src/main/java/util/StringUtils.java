/*
 * String predicates and helpers for displaying nicknames. formatNickname combines the checks
 * below, decoding first and masking second.
 */
package util;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Nicknames as the server writes them: a user who has not chosen a name is named after the
 * mobile number (shown masked, 138****5678); a name sent percent-encoded (UTF-8, as
 * AppUtils2.urlEncode writes it) is stored so and decoded for display; a visitor has a blank name
 * (shown as 游客).
 */
public class StringUtils {
    public static final String DEFAULT_NAME = "游客";
    /**
     * The pattern is anchored, so it accepts exactly 11 digits with a leading 1. For example, 12
     * digits fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * It is used with find, so one valid %xx anywhere marks the whole name as encoded.
     */
    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isBlank(String s) {
        // Whitespace-only strings count as blank because of trim.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }

    /** A blank name is a visitor's. */
    public static String getDefaultName(String name) {
        return isBlank(name) ? DEFAULT_NAME : name;
    }

    /** The name is a mobile number. */
    public static boolean needsMasking(String name) {
        return name != null && MOBILE.matcher(name).matches();
    }

    /** Keeps the first 3 and last 4 digits: 13812345678 -> 138****5678. */
    public static String maskName(String name) {
        // Call this only after needsMasking, because a name shorter than four characters makes
        // substring throw.
        return name.substring(0, 3) + "****" + name.substring(name.length() - 4);
    }

    public static boolean isEncodedName(String name) {
        return name != null && ENCODED.matcher(name).find();
    }

    public static String decodeName(String name) {
        return Uri.decode(name);
    }

    public static boolean needsFormatting(String name) {
        return isEncodedName(name) || needsMasking(name);
    }

    /** The name as shown: decoded, then masked when it is a mobile number. */
    public static String formatNickname(String name) {
        // Decoding runs first, so a mobile number that arrives percent-encoded is still masked. A
        // null name passes both checks and comes back null.
        if (isEncodedName(name)) {
            name = decodeName(name);
        }
        return needsMasking(name) ? maskName(name) : name;
    }
}
