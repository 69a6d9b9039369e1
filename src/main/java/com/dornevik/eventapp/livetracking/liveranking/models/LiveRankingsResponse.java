package com.dornevik.eventapp.livetracking.liveranking.models;

import java.util.List;

/**
 * Gson model of a participant's live ranking: the ranks at every timeline passed, in course order,
 * and the entries around the participant per category.
 */
public class LiveRankingsResponse {
    public List<LiveRankingsSummary> PerTimeline;

    public List<LiveRankEntry> EntriesOverall;
    public List<LiveRankEntry> EntriesGender;
    public List<LiveRankEntry> EntriesCategory;
    public List<LiveRankEntry> EntriesCustom;
}
