package com.dornevik.eventapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeConverter {

    /**
     * The moment as UTC ISO-8601 text to the second, e.g. "2018-04-16T09:30:00Z", as the live API
     * takes it for replay positions.
     */
    public static String TimeInUtcText(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
