package com.dornevik.eventapp.api.models.results;

import java.util.List;

public class GetOverallResultsResponse {
    public List<RaceResults> RaceResults;
    public String ResultsUrl;
}
