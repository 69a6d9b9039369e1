package nl.jalnedex.core.api.models;

import java.util.Date;

/**
 * A live tracking position posted to the event's live API.
 */
public class PostPositionRequest {
    public int Acc;
    public int Alt;
    public int Cad;
    public Date Date;
    public String Device;
    public int Dist;
    public int Hr;
    public double Lat;
    public double Lon;
    public double Spd;
    public long Time;
    public String User;
    public String RegId;
}
