/*
 * Date and time helpers built on Calendar, java.util.concurrent.TimeUnit and text formats. Day
 * comparisons use the device's default time zone; formats follow the device's 12-hour or 24-hour
 * setting or a given locale; and differences are plain millisecond arithmetic, truncated to whole
 * units.
 */
package nl.sybelix.common.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import nl.sybelix.common.R;

public class DateUtil {

    /**
     * Two dates count as the same day when year and day-of-year match in the default time zone.
     */
    public static boolean areDatesOnSameDay(Date oneDate, Date otherDate) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(oneDate);
        cal2.setTime(otherDate);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Picks "HH:mm" or "hh:mm a" from the device's 24-hour setting. A new format is returned on
     * each call, so callers do not share one.
     */
    public static DateFormat getDeviceTimeFormatHoursMinutes(Context context) {
        DateFormat dateFormat;
        if (android.text.format.DateFormat.is24HourFormat(context.getApplicationContext())) {
            dateFormat = new SimpleDateFormat("HH:mm");
        } else {
            dateFormat = new SimpleDateFormat("hh:mm a");
        }
        return dateFormat;
    }

    public static DateFormat getDeviceTimeFormat(Context context) {
        DateFormat dateFormat;
        if (android.text.format.DateFormat.is24HourFormat(context.getApplicationContext())) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("hh:mm:ss a"); //gives default locale for parsing for AM/PM and formatting
        }
        return dateFormat;
    }

    /**
     * Calendar.add rolls over month and year ends, so adding 1 day to the last day of a month
     * gives the first day of the next month. Negative days go back.
     */
    public static Date addDaysToDate(Date currentDate, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.DATE, days);
        currentDate = c.getTime();
        return currentDate;
    }

    /**
     * The result is negative when endDate comes before startDate, and part seconds are dropped;
     * 1999 ms gives 1.
     */
    public static long getDateDiffInSeconds(Date startDate, Date endDate) {
        long difference = (endDate.getTime() - startDate.getTime());
        long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
        return seconds;
    }

    /**
     * Truncates toward zero, so 119999 ms gives 1 minute.
     */
    public static long getDateDiffInMinutes(Date startDate, Date endDate) {
        long difference = (endDate.getTime() - startDate.getTime());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
        return minutes;
    }

    public static long getDateDiffInHours(Date startDate, Date endDate) {
        long difference = (endDate.getTime() - startDate.getTime());
        long hours = TimeUnit.MILLISECONDS.toHours(difference);
        return hours;
    }

    /**
     * True for any earlier calendar day, or any earlier year, in the default time zone; the same
     * day gives false.
     */
    public static boolean isDayBeforeToday(Date dateToCheck) {

        Calendar dateToCheckCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();

        dateToCheckCalendar.setTime(dateToCheck);
        todayCalendar.setTime(new Date());

        if (dateToCheckCalendar.get(Calendar.YEAR) < todayCalendar.get(Calendar.YEAR)) {
            return true;
        }

        if (dateToCheckCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) &&
                dateToCheckCalendar.get(Calendar.DAY_OF_YEAR) < todayCalendar.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of isDayBeforeToday: a later year, or a later day in the current year, gives true.
     */
    public static boolean isDayAfterToday(Date dateToCheck) {

        Calendar dateToCheckCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();

        dateToCheckCalendar.setTime(dateToCheck);
        todayCalendar.setTime(new Date());

        if (dateToCheckCalendar.get(Calendar.YEAR) > todayCalendar.get(Calendar.YEAR)) {
            return true;
        }

        if (dateToCheckCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) &&
                dateToCheckCalendar.get(Calendar.DAY_OF_YEAR) > todayCalendar.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Drops the fraction after the first dot and keeps a following zone offset. For
     * "10:20:30.500+02:00", the part after the dot is "500+02:00", which gives "10:20:30+02:00".
     * For "10:20:30.500", only "10:20:30" is kept. When a dash appears only before the dot,
     * neither offset branch matches and just the part before the dot is returned. Input without a
     * dot comes back unchanged.
     */
    public static String tryRemoveMillisFromString(String stringDate){
        String updatedString = stringDate;
        if (updatedString.contains(".")){
            StringBuilder sb = new StringBuilder();
            String[] splittedString = stringDate.split(Pattern.quote("."));
            String dateString = splittedString[0];
            if (stringDate.contains("+") || stringDate.contains("-")){
                if (splittedString[1].contains("+")){
                    String timeString = splittedString[1].split(Pattern.quote("+"))[1];
                    sb.append("+");
                    sb.append(timeString);
                } else if (splittedString[1].contains("-")){
                    String timeString = splittedString[1].split(Pattern.quote("-"))[1];
                    sb.append("-");
                    sb.append(timeString);
                }
                StringBuilder appendedDate = new StringBuilder();
                appendedDate.append(dateString);
                appendedDate.append(sb.toString());
                updatedString = appendedDate.toString();
            } else {
                updatedString = dateString;
            }
        }

        return updatedString;
    }

    /**
     * Returns {hours, minutes, seconds}; for example, 3725 gives {1, 2, 5}. Hours are not wrapped
     * at 24.
     */
    public static int[] timeConversion(int seconds) {
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / (60 * 60);

        int[] timeArray = {h, m, s};
        return timeArray;
    }

    public static String formatSimpleDate(Date date, Locale locale){
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        String reportDate = dateFormat.format(date);
        return reportDate;
    }

    /**
     * The format has no separators or colons, so the text can go into a file name.
     */
    public static String formatSimpleDateWithTimeForAndroidFileName(Date date, Locale locale){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", locale);
        //Eg:
        //20170112_182134
        String reportDate = dateFormat.format(date);
        return reportDate;
    }

    /**
     * Above one hour, shows hours plus the minutes left within the hour; 5400 gives 1 hour and 30
     * minutes. Exactly 3600 goes to the other branch and shows 60 minutes. Unit words come from
     * string resources.
     */
    public static String remainingTimeString(Context context, long remainingTimeInSeconds){
        String remainingTimeString;
        if (remainingTimeInSeconds > 3600){
            remainingTimeString =
                    String.format("%d "+context.getString(R.string.hours)+", %d " + context.getString(R.string.minutes_short),
                            TimeUnit.SECONDS.toHours(remainingTimeInSeconds),
                            TimeUnit.SECONDS.toMinutes(remainingTimeInSeconds % 3600));
        } else {
            remainingTimeString =
                    String.format("%d " + context.getString(R.string.minutes_short),
                            TimeUnit.SECONDS.toMinutes(remainingTimeInSeconds) );
        }
        return remainingTimeString;
    }

    /**
     * Returns {whole days, hours left over}; 90,000,000 ms (25 hours) gives {1, 1}. The print
     * calls only write to standard output.
     */
    public static long[] calculateDiffInDaysAndHours(Date startDate, Date endDate){
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        // Get msec from each, and subtract.
        long diff = endDate.getTime() - startDate.getTime();
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        System.out.print(diffDays + " days, ");
        System.out.print(diffHours + " hours, ");
        System.out.print(diffMinutes + " minutes, ");
        System.out.print(diffSeconds + " seconds.");

        return new long[]{diffDays, diffHours};
    }

}
