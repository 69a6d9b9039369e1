package com.dornevik.eventapp.livetracking.models;

import java.util.List;

/**
 * Gson model of the live position endpoint (and of the event status endpoint, which returns the
 * same fields). It is also posted on the EventBus as the latest positions.
 */
public class GetPositionResponse {
    public List<LiveRacePosition> LiveRacePositions;

    /**
     * Status text to show on the live tracking overview, or null.
     */
    public String status;

    public boolean hasVideo;

    /**
     * The live video stream; set whenever hasVideo is true.
     */
    public String videoUrl;
}
