package nl.sybelix.common.api.models.fundrunner;

/**
 * The charity campaign a run is sponsored for. The JSON names are lower camel case.
 */
public class FundrunnerSummary {
    public ActiviteitSummary activiteitSummary;
    public GoedDoelSummary goedDoelSummary;
    public CampagneSummary campagneSummary;

    /**
     * A run counts for a campaign only when activity, charity and campaign are all known.
     */
    public boolean hasFundrunnerSummary() {
        return activiteitSummary != null && goedDoelSummary != null && campagneSummary != null;
    }

    public static class ActiviteitSummary {
        public int Id;
    }

    public static class GoedDoelSummary {
        public int Id;
        public String NaamOpTwitter;
    }

    public static class CampagneSummary {
        public int Id;
        /** Euros per kilometer, up to MaxPrijs euros per run. */
        public double KilometerPrijs;
        public double MaxPrijs;
        public String Naam;
        public String TagOnNaam;
        public String TagOnOmschrijving;
        public String TagOnWebsite;
        public String LogoUrl;
    }
}
