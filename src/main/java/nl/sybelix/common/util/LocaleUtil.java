package nl.sybelix.common.util;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Reads the form Locale.toString() writes, "ll", "ll_CC" or "ll_CC_variant", so
     * parseLocale("nl_NL").toString() gives "nl_NL" again.
     */
    public static Locale parseLocale(String value) {
        String[] parts = value.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
