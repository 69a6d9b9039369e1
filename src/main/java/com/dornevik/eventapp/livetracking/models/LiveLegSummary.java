package com.dornevik.eventapp.livetracking.models;

/**
 * A participant's progress in one leg, as part of LiveRacePosition.legs. The id matches
 * LegSummary.Id.
 */
public class LiveLegSummary {
    public int id;
    public int currentDistanceInM;
    public int durationInS;
    /**
     * 0 to 100.
     */
    public int percentageCompleted;
    public boolean passed;
}
