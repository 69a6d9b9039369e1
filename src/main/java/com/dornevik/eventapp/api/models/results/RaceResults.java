package com.dornevik.eventapp.api.models.results;

import java.util.List;

/**
 * The results of one race. Results holds the rows that were sent, sorted by ascending
 * OverallPosition; TotalResults counts every participant of the race.
 */
public class RaceResults {
    public int RaceId;
    public String Name;
    public int TotalResults;
    public String ResultsUrl;
    public List<ParticipantResult> Results;
}
