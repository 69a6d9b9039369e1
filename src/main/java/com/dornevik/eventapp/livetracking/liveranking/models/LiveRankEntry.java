package com.dornevik.eventapp.livetracking.liveranking.models;

import com.dornevik.eventapp.api.models.Registration;

/**
 * One row of a live ranking list.
 */
public class LiveRankEntry {
    public int Rank;
    public Registration Registration;
    public long TimeInS;
    /**
     * Gap to the followed participant, negative when ahead.
     */
    public double DeltaInS;
}
