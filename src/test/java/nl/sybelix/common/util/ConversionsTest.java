/*
 * Checks rounding, locale parsing and Celsius to Fahrenheit conversion.
 */
package nl.sybelix.common.util;

import nl.sybelix.common.converters.WeatherConverter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class ConversionsTest {

    @Test
    public void roundingIsHalfUp() {
        // Halves round up toward positive infinity, as with Math.round: 2.5 gives 3 and -2.5 gives
        // -2.
        assertEquals(3, MathUtils.round(2.5f));
        assertEquals(-2, MathUtils.round(-2.5));
        // The sixth decimal, 6, carries the fifth up, which gives 52.12346.
        assertEquals(52.12346, MathUtils.roundWithDecimals(52.123456, 5), 0);
        assertEquals(4.5, MathUtils.roundWithDecimals(4.45, 1), 0);
    }

    @Test
    public void localesRoundTripThroughTheirText() {
        // BaseApplication finds a language by parseLocale(...).toString().
        for (String text : Arrays.asList("nl", "nl_NL", "en_US", "no_NO_NY")) {
            // The list includes a locale with a variant (no_NO_NY), which must also come back as
            // the same text.
            assertEquals(text, LocaleUtil.parseLocale(text).toString());
        }
        assertEquals(new Locale("pt", "BR"), LocaleUtil.parseLocale("pt_BR"));
    }

    @Test
    public void celsiusGivesRoundedFahrenheit() {
        // 21 °C is 69.8 °F, rounded to 70. -40 is the same on both scales.
        assertEquals(70, WeatherConverter.CelciusToFahrenheit(21));
        assertEquals(32, WeatherConverter.CelciusToFahrenheit(0));
        assertEquals(-40, WeatherConverter.CelciusToFahrenheit(-40));
    }
}
