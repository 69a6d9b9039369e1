package nl.sybelix.common.api.models;

import java.util.Date;
import java.util.List;

import nl.sybelix.common.api.models.fundrunner.FundrunnerSummary;

/**
 * A planned training (inschrijving) as the API sends it. It has the JSON form of the workout's
 * registration, which is read back from this model's JSON when the workout starts.
 */
public class InschrijvingModel {
    public String Datum;
    public String Omschrijving;
    public String Titel;

    public Date Date;

    public Integer TrainingId;
    public Integer TijdId;
    public Integer ParcoursId;

    public List<OefeningSamenvatting> Oefeningen;
    public List<Waypoint> Waypoints;

    public float DoelSnelheid;
    public int DoelHartslagZone;
    public int DoelKcal;
    public int StreeftijdInSecondes;
    public int AfstandInMeters;

    public String RoutePathEncoded;
    public FundrunnerSummary FundrunnerSummary;

    public boolean HasHiddenStreven;
    public boolean HasHiddenOefeningen;

    public boolean DoelHardloopspelFixedTegelId;
    public String DoelHardloopspelTegel;
    public int DoelHardloopspelTegelId;

    /**
     * A point on the route where the audio coach plays a fragment.
     */
    public static class Waypoint {
        public int AfstandVanafStartInMeters;
        public int RadiusInMeters;
        public double Latitude;
        public double Longitude;
        public String AudioFragmentKey;
    }
}
