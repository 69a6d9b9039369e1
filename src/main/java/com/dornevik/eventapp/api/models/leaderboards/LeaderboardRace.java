package com.dornevik.eventapp.api.models.leaderboards;

public class LeaderboardRace {
    public float TotalDistanceInM;
    public LeaderboardTimeline[] Timelines;
}
