package nl.sybelix.common.api.models;

/**
 * Account state and body data of the signed-in user. Null numbers mean "not filled in".
 */
public class AccountStatusModel {
    public boolean HasPlus;
    public Integer GewichtInKg;
    public Float LichaamsvetPercentage;
    public Boolean IsMan;
    public Integer Leeftijd;
    public Integer LengteInCm;
    public String DefaultTheme;
    public Integer Hartslagzone1Lower;
    public Integer Hartslagzone2Lower;
    public Integer Hartslagzone3Lower;
    public Integer Hartslagzone4Lower;
    public Integer Hartslagzone5Lower;
    public Integer MaxHartslag;
    public String PasfotoUrl;
}
