package nl.sybelix.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills named "{key}" placeholders, e.g. from("{x} of {y}").with("x", 1).with("y", 5) gives
 * "1 of 5". with() changes this formatter and returns it, so calls can be chained or made one by
 * one. Placeholders without a value stay as they are.
 */
public class StringFormatter {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    private final String mTemplate;
    private final Map<String, String> mValues = new HashMap<>();

    private StringFormatter(String template) {
        mTemplate = template;
    }

    public static StringFormatter from(String template) {
        return new StringFormatter(template);
    }

    public static StringFormatter fromResource(Context context, int resId) {
        return new StringFormatter(context.getString(resId));
    }

    /**
     * The value is written with String.valueOf, so null shows as "null".
     */
    public StringFormatter with(String key, Object value) {
        mValues.put(key, String.valueOf(value));
        return this;
    }

    /**
     * One pass over the template, so a value that itself holds "{key}" is not filled again.
     */
    public String format() {
        Matcher matcher = PLACEHOLDER.matcher(mTemplate);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = mValues.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public String toString() {
        return format();
    }
}
