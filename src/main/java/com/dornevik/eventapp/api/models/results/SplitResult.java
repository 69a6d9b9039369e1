/*
 * Holds one split of a result: its leg, distance, time, speed and pace.
 */
package com.dornevik.eventapp.api.models.results;

public class SplitResult {
    public int LegId;
    public String Name;
    public int DistanceInM;
    public int TimeInS;
    public double SpeedInKmH;
    public String Pace;
}
