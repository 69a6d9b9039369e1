package com.dornevik.eventapp.api.models.leaderboards;

import java.util.List;

/**
 * The positions at one timing point of a race.
 */
public class LeaderboardTimeline {
    public String Name;
    public float DistanceFromStartInMeters;
    public List<LeaderboardPosition> Positions;
}
