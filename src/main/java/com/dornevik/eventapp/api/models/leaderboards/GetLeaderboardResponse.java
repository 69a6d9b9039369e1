package com.dornevik.eventapp.api.models.leaderboards;

public class GetLeaderboardResponse {
    public Leaderboard Leaderboard;
}
