package nl.jalnedex.core.activity;

import java.util.ArrayList;
import java.util.Date;

import nl.sybelix.common.api.models.fundrunner.FundrunnerSummary;
import nl.sybelix.common.util.MathUtils;

/**
 * een Inschrijving bevat de informatie voor de planner.
 */
public class Inschrijving
{
    public static final int DOEL_ROUTE = 998;

    /**
     * Goal codes stored in _doel. 0 is a real goal, distance with time; only DOEL_NONE (-1) means
     * no goal.
     */
    public static final int DOEL_AFSTAND_TIJD = 0;
    public static final int DOEL_AFSTAND = 1;
    public static final int DOEL_TIJD = 2;
    public static final int DOEL_SNELHEID = 3;
    public static final int DOEL_CALORIEEN = 4;
    public static final int DOEL_GHOST_RUNNING = 5;
    public static final int DOEL_HARTSLAG = 6;
    public static final int DOEL_HARDLOOPSPEL = 7;
    public static final int DOEL_ZELF = 8;
    public static final int DOEL_VRIEND = 9;
    public static final int DOEL_FUNDRUNNER = 10;
    public static final int DOEL_NONE = -1;

    public static final int EIGEN_INTERVALTRAINING = 999;

    public String Datum;
    public String Omschrijving;
    public String Titel;

    public Date Date;

    public Integer TrainingId;
    public Integer TijdId;
    public Integer ParcoursId;

    public ArrayList<InschrijvingOefening> Oefeningen;
    public ArrayList<InschrijvingWaypoint> Waypoints;

    public float DoelSnelheid;
    public int DoelHartslagZone;
    public int DoelKcal;
    public int StreeftijdInSecondes;
    public int AfstandInMeters;

    public String RoutePathEncoded;
    public FundrunnerSummary FundrunnerSummary;

    private int _doel;

    public boolean HasHiddenStreven;
    public boolean HasHiddenOefeningen;

    public boolean DoelHardloopspelFixedTegelId;
    public String DoelHardloopspelTegel; // Name of hexagon if doel is hardloopspel.
    public int DoelHardloopspelTegelId; // Id of hexagon if doel is hardloopspel.

    public Inschrijving()
    {
        _doel = DOEL_NONE;
        Oefeningen = new ArrayList<>();
        Waypoints = new ArrayList<>();
        FundrunnerSummary = new FundrunnerSummary();
    }

    /**
     * Tile, heart rate zone and route fields are left as they are.
     */
    public void clearDoel()
    {
        _doel = DOEL_NONE;
        DoelKcal = 0;
        DoelSnelheid = 0;
        AfstandInMeters = 0;
        StreeftijdInSecondes = 0;
    }

    public void clearOefeningen()
    {
        Oefeningen.clear();
    }

    public float getAverageSpeed()
    {
        return RunData.calculateSpeed(AfstandInMeters, StreeftijdInSecondes);
    }

    public int getDoel()
    {
        return _doel;
    }

    /**
     * Kijkt naar de loop tot nu toe en berekent met de huidige gemiddelde snelheid wanneer hij eindigt
     *
     * @param runData Aktuele loop
     * @return Verwachte eindtijd in seconden
     */
    public int getStreefEindTijd(RunData runData)
    {
        // calculateSpeed gives km/h, and ×3.6 turns meters per km/h into seconds. With 5000 m
        // target and 2000 m done in 600 s, speed is 12 km/h. The remaining 3000 m takes 900 s, so
        // the predicted end is 1500 s.
        long targetEndTime;
        long elapsed = runData.getRunningTime();
        int kmElapsed = runData.getDistance();
        // Before 10 s and 10 units of distance, the target time itself is returned.
        if (elapsed > 10 && kmElapsed > 10)
        {
            float currentAverageSpeed = nl.jalnedex.core.activity.RunData.calculateSpeed(kmElapsed, elapsed);
            targetEndTime = elapsed + MathUtils.round((this.AfstandInMeters - kmElapsed) / currentAverageSpeed * 3.6f);
        }
        else
        {
            targetEndTime = StreeftijdInSecondes;
        }

        return (int)targetEndTime;
    }

    /**
     * Het verschil tussen de streeftijd en de verwachte eindtijd (dus voorlopend of achterlopend)
     * @param runData Aktuele run
     * @return Het aantal seconden verschil tussen de streeftijd en de verwachte eindtijd
     */
    public int getStreefVerschil(RunData runData)
    {
        // Positive means ahead. A target of 1800 s with a predicted 1500 s gives +300.
        return StreeftijdInSecondes - getStreefEindTijd(runData);
    }

    public boolean hasDoel()
    {
        // A time plus distance target counts as a goal even when _doel is DOEL_NONE.
        return _doel != DOEL_NONE || hasStreven();
    }

    /**
     * @return true als er oefeningen zijn.  anders false
     */
    public boolean hasOefeningen()
    {
        return Oefeningen.size() > 0;
    }

    public boolean hasRoute()
    {
        // Five characters or fewer count as no route.
        return RoutePathEncoded != null && RoutePathEncoded.length() > 5;
    }

    public boolean hasStreven()
    {
        return StreeftijdInSecondes > 0 && AfstandInMeters > 0;
    }

    public boolean hasWaypoints()
    {
        return Waypoints.size() > 0;
    }

    public void setDoel(int doel)
    {
        this._doel = doel;
    }

}
