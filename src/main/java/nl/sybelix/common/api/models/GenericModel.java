package nl.sybelix.common.api.models;

/**
 * The plain API answer: whether the call was accepted and, if not, why.
 */
public class GenericModel {
    public boolean IsOk;
    public String Message;
}
