/*
 * Checks euro formatting in the default locale, the fundraising yield for a run and its cap, and
 * when a FundrunnerSummary counts as complete.
 */
package nl.sybelix.common.util;

import nl.sybelix.common.api.models.fundrunner.FundrunnerSummary;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoneyAndFundsTest {

    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void euroAmountsHaveTwoDecimalsInTheDeviceLocale() {
        Locale.setDefault(Locale.US);
        // A euro sign, then two decimals with the locale's separator: a point for the US, a comma
        // for Germany.
        assertEquals("\u20AC3.50", MoneyFormatter.getFormattedEuro(3.5));
        Locale.setDefault(Locale.GERMANY);
        assertEquals("\u20AC6,25", MoneyFormatter.getFormattedEuro(6.25));
    }

    @Test
    public void yieldIsPricePerKmTimesKilometersUpToTheMaximum() {
        // As the backup manager calls it: price per km, distance in meters, maximum.
        assertEquals(6.25, FundsCalculator.getFundrunnerYield(0.5, 12500, 10.0), 1e-9);
        // Above, 12500 m is 12.5 km, and 12.5 × 0.5 = 6.25. Here 30 km × 0.5 would be 15, so the
        // maximum of 10 applies.
        assertEquals(10.0, FundsCalculator.getFundrunnerYield(0.5, 30000, 10.0), 1e-9);
    }

    @Test
    public void aRunCountsForACampaignOnlyWithActivityCharityAndCampaign() {
        // A summary needs all three parts. Activity and charity alone are not enough, and adding
        // the campaign completes it.
        FundrunnerSummary summary = new FundrunnerSummary();
        assertFalse(summary.hasFundrunnerSummary());
        summary.activiteitSummary = new FundrunnerSummary.ActiviteitSummary();
        summary.goedDoelSummary = new FundrunnerSummary.GoedDoelSummary();
        assertFalse(summary.hasFundrunnerSummary());
        summary.campagneSummary = new FundrunnerSummary.CampagneSummary();
        assertTrue(summary.hasFundrunnerSummary());
    }
}
