package nl.sybelix.common.converters;

public class WeatherConverter {

    /**
     * Rounded to whole degrees, e.g. 21 °C gives 70 °F (69.8).
     */
    public static int CelciusToFahrenheit(int celsius) {
        return Math.round(celsius * 9f / 5f + 32);
    }
}
