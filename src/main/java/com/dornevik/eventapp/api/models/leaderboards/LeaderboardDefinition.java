package com.dornevik.eventapp.api.models.leaderboards;

/**
 * One selectable leaderboard; Id goes to the leaderboard request.
 */
public class LeaderboardDefinition {
    public long Id;
    public String Name;
    public boolean IsLive;
}
