/*
 * Joins two or three strings with + and compares two objects with a null-aware equals.
 */
package util;

/**
 * String joins and a null-safe equality used by the later meter.
 */
public final class StringUtils {

    public static String concat(String first, String second) {
        // A null argument appears as the text "null" in the result.
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static boolean areEqual(Object first, Object second) {
        // null equals only null; otherwise the first object's equals decides.
        return first == null ? second == null : first.equals(second);
    }
}
