package nl.sybelix.common.util;

public class MathUtils {

    /**
     * Rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2.
     */
    public static int round(float value) {
        return Math.round(value);
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }

    public static int round(int value) {
        return value;
    }

    /**
     * Rounds half up to the given number of decimals, e.g. (52.123456, 5) gives 52.12346.
     */
    public static double roundWithDecimals(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }
}
