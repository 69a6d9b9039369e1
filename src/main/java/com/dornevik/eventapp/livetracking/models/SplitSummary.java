package com.dornevik.eventapp.livetracking.models;

import java.util.Date;

/**
 * A participant's passing (or expected passing) of one timeline, as part of
 * LiveRacePosition.splits.
 */
public class SplitSummary {
    public String Name;
    /**
     * Text shown instead of a time for a split not passed yet.
     */
    public String Status;
    public boolean Passed;
    public int TimeFromStartInS;
    public int DistanceFromStartInM;
    public int EstimatedTimeInS;
    /**
     * Time since the start of the leg this split belongs to.
     */
    public int legTimeFromStartInS;
    /**
     * Null for a race without legs.
     */
    public Integer LegId;
    public double Speed;
    public Date TimeOfPassingInUtc;
    public Date EstimatedTimeOfPassingUtc;
}
