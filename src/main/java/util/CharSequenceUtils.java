/*
 * Null-tolerant emptiness check: both null and zero-length sequences count as empty.
 */
package util;

public class CharSequenceUtils {
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
