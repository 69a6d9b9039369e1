/*
 * Holds one completed leg of a result and converts it into a live-tracking leg summary.
 */
package com.dornevik.eventapp.api.models.results;

import com.dornevik.eventapp.livetracking.models.LiveLegSummary;
import com.dornevik.eventapp.livetracking.models.SportType;

public class ResultLeg {
    public int Id;
    public String Name;
    public int DistanceInM;
    public int DurationInS;
    public double SpeedInKmH;
    public String Pace;
    public SportType SportType;

    /**
     * Builds the summary of a finished leg: always 100 percent completed and passed, with the
     * leg's full distance as the current distance; name, speed, pace and sport type are not
     * carried over.
     */
    public LiveLegSummary toLiveLeg() {
        LiveLegSummary liveLegSummary = new LiveLegSummary();
        liveLegSummary.id = Id;
        liveLegSummary.percentageCompleted = 100;
        liveLegSummary.passed = true;
        liveLegSummary.durationInS = DurationInS;
        liveLegSummary.currentDistanceInM = DistanceInM;
        return liveLegSummary;
    }
}
