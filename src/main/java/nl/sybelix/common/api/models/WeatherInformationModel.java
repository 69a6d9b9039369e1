package nl.sybelix.common.api.models;

/**
 * Current weather and the forecast for today and the next two days. Temperatures are in degrees
 * Celsius; WeerType holds a Weather value.
 */
public class WeatherInformationModel {
    public HuidigWeer Nu;
    public DagVoorspelling Vandaag;
    public DagVoorspelling Morgen;
    public DagVoorspelling Overmorgen;
    /** Expected precipitation in mm. */
    public Double Neerslag;

    public static class HuidigWeer {
        public Double Temperatuur;
        public int WeerType;
    }

    public static class DagVoorspelling {
        public Double TemperatuurMax;
        public Double TemperatuurMin;
        public int WeerType;
    }

    public enum Weather {
        SUNNY(1), SLIGHTLY_OVERCAST(2), CLOUDED(3), RAINY(4), THUNDER(5), SNOW(6), HAIL(7), FOG(8), WINDY(9);

        public final int value;

        Weather(int value) {
            this.value = value;
        }
    }
}
