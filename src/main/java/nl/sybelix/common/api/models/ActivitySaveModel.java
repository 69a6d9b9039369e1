package nl.sybelix.common.api.models;

/**
 * An activity as it is sent to TijdOpslaan and kept in the local backup file. The JSON names are
 * lower camel case.
 */
public class ActivitySaveModel {
    public String userGuid;
    public int afstandInMeters;
    public long tijdInSecondes;
    public String parcoursId;
    public String trainingId;
    public String tijdId;
    public boolean postToTwitter;
    public boolean postToFacebook;
    public String emi;
    public String uitrustingId;
    public int activiteit;
    /** Local time, "yyyy-MM-dd'T'HH:mm:ss"; the zone goes in startTijdOffsetMinuten. */
    public String starttijd;
    public int startTijdOffsetMinuten;
    public String metingen;
    public String tussentijden;
    public String opmerkingen;
    public TijdSamenvatting.ActivityFeeling feeling;
    public String facebookMessage;
    public int goedDoelId;
    public int sponsorCampaignId;
    public String campagneNaam;
    public String campagneOmschrijving;
    public String campagneWebsite;
    public String campagneLogoUrl;
}
