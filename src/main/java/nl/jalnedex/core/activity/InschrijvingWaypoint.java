package nl.jalnedex.core.activity;

/**
 * A point on the planned route where the audio coach plays a clip: it fires once the runner, within
 * RadiusInMeters of AfstandVanafStartInMeters, moves away from it again.
 */
public class InschrijvingWaypoint
{
    public int AfstandVanafStartInMeters;
    public int RadiusInMeters;
    public double Latitude;
    public double Longitude;
    public String AudioFragmentKey;
}
