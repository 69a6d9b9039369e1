package nl.sybelix.common.util;

import android.util.Patterns;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    /**
     * True for a web address such as "https://example.com/a.png"; null and empty give false.
     */
    public static boolean isUrl(String value) {
        return isNotNullOrEmpty(value) && Patterns.WEB_URL.matcher(value).matches();
    }
}
