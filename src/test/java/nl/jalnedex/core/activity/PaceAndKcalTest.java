package nl.jalnedex.core.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Pace and speed conversions, time display and the kcal estimate.
 */
public class PaceAndKcalTest {

    @Test
    public void paceAndSpeedConversions() {
        assertEquals(300f, RunData.calculatePace(5000, 1500), 1e-3);
        assertEquals(0f, RunData.calculatePace(0, 1500), 0);
        assertEquals(12f, RunData.calculateSpeed(1000, 300), 1e-4);
        assertEquals(0f, RunData.calculateSpeed(1000, 0), 0);
        assertEquals(1800f, RunData.calculateTimeFromDistanceAndSpeed(5000, 10), 1e-3);

        // Swimming: 12 km/h is 300 s/km, 30 s per 100 m and 27.4 s per 100 yd.
        assertEquals(300, RunData.kmhToSecondsPerKm(12), 1e-9);
        assertEquals(0, RunData.kmhToSecondsPerKm(0), 0);
        assertEquals(30, RunData.secondsPerKmToSecondsPer100M(300), 1e-9);
        assertEquals(27.432, RunData.secondsPerKmToSecondsPer100Yd(300), 1e-9);
    }

    @Test
    public void secondsAreShownWithHoursOnlyWhenNeeded() {
        assertEquals("02:05", RunDataFormatter.secondesToDisplay(125, false));
        assertEquals("00:02:05", RunDataFormatter.secondesToDisplay(125, true));
        assertEquals("01:02:05", RunDataFormatter.secondesToDisplay(3725, false));
        assertEquals("25:01:01", RunDataFormatter.secondesToDisplay(90061, false));
    }

    @Test
    public void kcalPrefersHeartRateThenBodyFatThenTheGenericFormula() {
        // Heart rate 150, man of 40 with 80 kg, one hour.
        assertEquals(911, KcalCalculator.CalculateKcal(1, 10, 3600, 150, true, 40, 80, 20f, 180));
        // A heart rate of 0 is unset: lean mass of 64 kg, running (6) at 10 km/h is MET 5.
        assertEquals(365, KcalCalculator.CalculateKcal(6, 10, 3600, 0, true, 40, 80, 20f, 180));
        // Nothing known: a man of 40, 80 kg and 170 cm cycling (2) at 30 km/h, MET 12.2.
        assertEquals(891, KcalCalculator.CalculateKcal(2, 30, 3600, null, null, null, null, null, null));
    }
}
