package nl.sybelix.common.api.models;

/**
 * One exercise of a training.
 */
public class OefeningSamenvatting {
    public String Titel;
    public int DuurInSecondes;
    public int Type;
    public int Intensiteit;
}
