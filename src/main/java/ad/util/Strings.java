/*
 * Null-tolerant string helpers: null becomes the empty string, and null or zero length counts as
 * empty.
 */
package ad.util;

public final class Strings {

    public static String orEmpty(String str) {
        return str == null ? "" : str;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
