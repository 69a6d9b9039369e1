package com.dornevik.eventapp.api.models.leaderboards;

import java.util.List;

public class GetLeaderboardListResponse {
    public List<LeaderboardDefinition> Definitions;
}
