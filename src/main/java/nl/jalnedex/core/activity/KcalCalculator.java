/*
 * Estimates kilocalories with one of three formulas. CalculateKcal treats zero inputs as missing.
 * It uses the heart-rate formula when a heart rate is given, otherwise a lean-mass BMR when a fat
 * percentage is given, and otherwise a BMR from weight, height, age and sex, filling any other
 * missing value with a default. Both BMR paths scale the daily BMR to the duration and multiply it
 * by the factor from LookupMetFactor.
 */
package nl.jalnedex.core.activity;

/**
 * Estimates burned kilocalories
 */
public class KcalCalculator {
    /**
     * Fallbacks for null or zero inputs: length in cm, weight in kg, age in years.
     */
    private static final int DefaultLength = 170;
    private static final int DefaultWeight = 80;
    private static final int DefaultAge = 40;
    private static final boolean DefaultIsMale = true;

    /**
     * Example: a BMR of 1728 per day is 0.02 per second. Over 3600 s with a factor of 8 this gives
     * 0.02 * 3600 * 8 = 576 kcal.
     */
    private static int BmrAndMetToKcal(double bmrPerDay, double met, int durationInSeconds) {
        double bmrPerSecond = bmrPerDay / (24.0 * 60.0 * 60.0);
        double kcal = (met * (bmrPerSecond * durationInSeconds));

        return (int) Math.round(kcal);
    }

    private static double orDefault(Double value, double fallback) {
        return (value == null) ? fallback : value;
    }

    private static int orDefault(Integer value, int fallback) {
        return (value == null) ? fallback : value;
    }

    private static boolean orDefault(Boolean value, boolean fallback) {
        return (value == null) ? fallback : value; }

    /**
     * Turns speed into a multiplier of at least 1. For id 1 the speed is used unchanged; unlisted
     * ids give 1. Example for id 2 at 30: 6 + min(14, 19) / 2.25 = 12.22. Ids 6 and 8 at 10 give 3
     * + 2 = 5, capped at 9.
     */
    private static double LookupMetFactor(int oefeningId, double snelheid) {
        switch (oefeningId) {
            case 1: //lopen
                break;
            case 2: // wielrennen
                snelheid =
                        (6.0 +
                                Math.min(Math.max(0, (snelheid - 16)), 19) / 2.25 +
                                Math.max(0, (snelheid - 35)) / 1.9) *
                                1.0;
                break;
            case 5: // schaatsen
                snelheid -= 1;
                break;
            case 6: // hardlopen
            case 8: // trailrunning
                // y = 3 + (x)/5
                snelheid = Math.min(9, 3 + ((snelheid) / 5));
                break;
            case 7:
                // y = 5 + (x - 5)/5
                snelheid = Math.min(8, 5 + ((snelheid - 5) / 5));
                break;
            case 10: //Triathlon/duathlon
                snelheid = 6;
                break;
            default: // other activities: speed is ignored
                snelheid = 1;
                break;
        }
        return Math.max(1, snelheid);
    }

    /**
     * Lean mass is weight * (1 - fat / 100): 80 kg at 20% gives 64 kg and a BMR of 370 + 21.6 * 64
     * = 1752.4.
     */
    public static int CalculateBasedOnBodyFat(
            int weightInKg,
            double bodyFatPercentage,
            int oefeningId,
            double snelheid,
            int duurInSeconds) {
        double met = LookupMetFactor(oefeningId, snelheid);

        // BMR from lean body mass
        double bmrPerDay = 370 + 21.6 * (weightInKg - bodyFatPercentage / 100 * weightInKg);

        return BmrAndMetToKcal(bmrPerDay, met, duurInSeconds);
    }

    /**
     * Ignores the activity and the speed. The result is per minute, divided by 4.184 to turn kJ
     * into kcal. Example, male, 40 years, 80 kg, heart rate 150, 600 s: 63.51 / 4.184 * 10 =
     * 151.8, rounded to 152.
     */
    public static int CalculateBasedOnHeartRate(
            boolean isMale,
            int age,
            int weightInKg,
            int hartslag,
            int duurInSeconds) {
        // 80 is the minimum working heartrate supported for counting kcal
        hartslag = Math.max(hartslag, 80);

        // parameters for converting time between seconds and minutes
        double energyCalc;
        double durationInMinutes = duurInSeconds / 60.0;

        if (isMale) {
            energyCalc = -55.0969 + (0.6309 * hartslag) + (0.1988 * weightInKg) + (0.2017 * age);
        } else {
            energyCalc = -20.4022 + (0.4472 * hartslag) + (0.1263 * weightInKg) + (0.074 * age);
        }

        // take max to prevent negative values
        return (int) Math.round(Math.max(energyCalc / 4.184 * durationInMinutes, 0.0));
    }

    /**
     * With the default male, 80 kg, 170 cm and 40 years, the BMR is 1748.87. With a factor of 1
     * over 3600 s this gives 1748.87 / 24 = 73 kcal.
     */
    public static int CalculateGeneric(
            boolean isMale,
            int weightInKg,
            int lengthInCm,
            int age,
            int oefeningId,
            double snelheid,
            int duurInSeconds) {
        double met = LookupMetFactor(oefeningId, snelheid);

        double bmrPerDay = isMale
                ? (88.362 + (13.397 * weightInKg) + (4.799 * lengthInCm) - (5.677 * age))
                : (447.593 + (9.247 * weightInKg) + (3.098 * lengthInCm) - (4.330 * age));

        return BmrAndMetToKcal(bmrPerDay, met, duurInSeconds);
    }

    /**
     * Calculates estimated kcals for a certain timespan
     */
    public static int CalculateKcal(
            int oefeningId,
            double snelheid,
            int duurInSeconds,
            Integer currentHeartrate,
            Boolean isMale,
            Integer currentAge,
            Integer currentWeight,
            Float fatPercentage,
            Integer currentHeight) {
        // a value of 0 means "not set": treat it like null so the defaults apply
        currentHeartrate = currentHeartrate != null && currentHeartrate == 0 ? null : currentHeartrate;
        currentAge = currentAge != null && currentAge == 0 ? null : currentAge;
        currentWeight = currentWeight != null && currentWeight == 0 ? null : currentWeight;
        fatPercentage = fatPercentage != null && fatPercentage == 0 ? null : fatPercentage;
        currentHeight = currentHeight != null && currentHeight == 0 ? null : currentHeight;

        // prefer heart rate, then body fat, then the generic formula
        if (currentHeartrate != null) {
            // The heart rate wins even when a fat percentage is also given; a negative result
            // becomes 0.
            return Math.max(CalculateBasedOnHeartRate(
                    orDefault(isMale, DefaultIsMale),
                    orDefault(currentAge, DefaultAge),
                    orDefault(currentWeight, DefaultWeight),
                    currentHeartrate,
                    duurInSeconds), 0);
        } else if (fatPercentage != null) {
            // Only weight and fat percentage enter; sex, age and height are ignored here.
            return Math.max(CalculateBasedOnBodyFat(
                    orDefault(currentWeight, DefaultWeight),
                    fatPercentage,
                    oefeningId,
                    snelheid,
                    duurInSeconds), 0);
        } else {
            return Math.max(CalculateGeneric(
                    orDefault(isMale, DefaultIsMale),
                    orDefault(currentWeight, DefaultWeight),
                    orDefault(currentHeight, DefaultLength),
                    orDefault(currentAge, DefaultAge),
                    oefeningId,
                    snelheid,
                    duurInSeconds), 0);
        }
    }
}
