/*
 * Works out a yield from distance, capped at a maximum.
 */
package nl.sybelix.common.util;

public class FundsCalculator {

    public static double getFundrunnerYield(double kilometersRan, int yieldPerKm, double maxYield) {
        // yieldPerKm is divided by 1000 first; 5 km at 200 gives 1.0, then capped at maxYield.
        double unreducedYield = kilometersRan * ((double) yieldPerKm / 1000);
        return Math.min(unreducedYield, maxYield);
    }
}
