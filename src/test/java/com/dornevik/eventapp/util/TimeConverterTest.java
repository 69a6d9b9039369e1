/*
 * Checks that TimeConverter.TimeInUtcText writes an instant as UTC text with a Z suffix, whatever
 * the JVM's default time zone is.
 */
package com.dornevik.eventapp.util;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class TimeConverterTest {

    @Test
    public void writesTheMomentInUtcWhateverTheDeviceZone() {
        TimeZone deviceZone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
            // 2018-04-16 11:30:05 in Amsterdam (summer time)
            Date moment = new Date(1523871005000L);

            assertEquals("2018-04-16T09:30:05Z", TimeConverter.TimeInUtcText(moment));
        } finally {
            // Restored in finally so later tests in the same JVM keep the original zone.
            TimeZone.setDefault(deviceZone);
        }
    }
}
