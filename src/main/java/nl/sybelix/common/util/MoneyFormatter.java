/*
 * Formats an amount with the euro sign.
 */
package nl.sybelix.common.util;

public class MoneyFormatter {
    public static final String EURO = Character.toString((char) 0x20AC);

    public static String getFormattedEuro(double amount) {
        // Rounds to two decimals using the default locale's separator; 3.456 gives 3.46 after the
        // sign.
        return EURO + String.format("%.2f", amount);
    }
}
