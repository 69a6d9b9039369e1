package nl.sybelix.common.api.models;

public class TijdSamenvatting {

    /**
     * How the activity felt. The app sets no value yet, so it is always sent as null.
     */
    public enum ActivityFeeling {
    }
}
