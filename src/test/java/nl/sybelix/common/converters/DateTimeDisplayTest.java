/*
 * Checks how durations and dates become text: seconds as clock time, remaining time in words, ISO
 * timestamps without milliseconds, and Gson reading and writing Date values through
 * ISODateSerializer.
 */
package nl.sybelix.common.converters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import nl.sybelix.common.api.ISODateSerializer;
import nl.sybelix.common.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DateTimeDisplayTest {

    @Test
    public void secondsShowAsMinutesUntilAnHourOrForced() {
        // 125 s is 2 min 5 s. Below an hour the result is mm:ss unless the second argument forces
        // hh:mm:ss.
        assertEquals("02:05", SecondsToDisplay.secondesToDisplay(125, false));
        assertEquals("00:02:05", SecondsToDisplay.secondesToDisplay(125, true));
        assertEquals("01:02:05", SecondsToDisplay.secondesToDisplay(3725, false));
        // 90061 s is 25 h 1 min 1 s, so hours do not wrap at 24.
        assertEquals("25:01:01", SecondsToDisplay.secondesToDisplay(90061, false));
        // The array is {hours, minutes, seconds}: 3725 = 1 × 3600 + 2 × 60 + 5.
        assertArrayEquals(new int[]{1, 2, 5}, DateUtil.timeConversion(3725));
    }

    @Test
    public void remainingTimeShowsHoursOnlyAboveOneHour() {
        // 5400 s is 1 h 30 min. Exactly 3600 s still shows as 60 min, so hours appear only above
        // an hour. The wording comes from the app's resources, hence the Robolectric application.
        assertEquals("1 hours, 30 min", DateUtil.remainingTimeString(RuntimeEnvironment.getApplication(), 5400));
        assertEquals("60 min", DateUtil.remainingTimeString(RuntimeEnvironment.getApplication(), 3600));
    }

    @Test
    public void millisAreDroppedAndTheOffsetKept() {
        // The fraction after the seconds is dropped while a + or - offset stays, and text with no
        // fraction or no offset is handled too.
        assertEquals("2017-01-12T18:21:34+01:00", DateUtil.tryRemoveMillisFromString("2017-01-12T18:21:34.123+01:00"));
        assertEquals("2017-01-12T18:21:34-05:00", DateUtil.tryRemoveMillisFromString("2017-01-12T18:21:34.123-05:00"));
        assertEquals("2017-01-12T18:21:34", DateUtil.tryRemoveMillisFromString("2017-01-12T18:21:34.123"));
        assertEquals("2017-01-12T18:21:34", DateUtil.tryRemoveMillisFromString("2017-01-12T18:21:34"));
    }

    @Test
    public void apiDatesAreIso8601BothWays() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new ISODateSerializer()).create();
        long utc = 1484245294123L; // 2017-01-12T18:21:34.123Z
        assertEquals(utc, gson.fromJson("\"2017-01-12T18:21:34.123Z\"", Date.class).getTime());
        // 19:21 at +01:00 is the same instant as 18:21 UTC.
        assertEquals(utc, gson.fromJson("\"2017-01-12T19:21:34.123+01:00\"", Date.class).getTime());
        // Without a fraction the time has no milliseconds, so it is 123 ms earlier.
        assertEquals(utc - 123, gson.fromJson("\"2017-01-12T18:21:34Z\"", Date.class).getTime());
        // A written date reads back to the same millisecond, so the output keeps milliseconds.
        assertEquals(utc, gson.fromJson(gson.toJson(new Date(utc)), Date.class).getTime());
        // JSON null gives a null Date.
        assertNull(gson.fromJson("null", Date.class));
    }
}
