/*
 * Stand-in for the hosting platform's string helpers, handing on to commons-lang3.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isNotBlank(String value) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(value);
    }

    public static boolean isNotEmpty(String value) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(value);
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(first, second);
    }

    public static int ordinalIndexOf(String value, String search, int ordinal) {
        return org.apache.commons.lang3.StringUtils.ordinalIndexOf(value, search, ordinal);
    }
}
