/*
 * Gson model of one participant's live-tracking snapshot under short JSON keys: position, legs,
 * splits and live ranks. getLastPassedLeg scans the legs backward and returns the last one in list
 * order marked passed. It returns null when there are no legs or none has been passed.
 */
package com.dornevik.eventapp.livetracking.models;

import com.google.gson.annotations.SerializedName;
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsSummary;

import java.util.List;

public class LiveRacePosition {
    @SerializedName("eid")
    public int eventId;

    @SerializedName("rid")
    public int raceId;

    public String photourl;

    @SerializedName("cc")
    public String chipCode;

    @SerializedName("pos")
    public ParticipantSummary position;

    @SerializedName("legs")
    public List<LiveLegSummary> legs;

    @SerializedName("lr")
    public LiveRankingsSummary LiveRanking;

    @SerializedName("ts")
    public long timestamp;

    @SerializedName("updated")
    public boolean isUpdated;

    @SerializedName("found")
    public boolean isParticipantFound;

    @SerializedName("splits")
    public List<SplitSummary> splits;

    public LiveLegSummary getLastPassedLeg() {
        if (!hasLegs()) {
            return null;
        }

        // Example: passed flags [true, true, false] return the leg at index 1.
        for (int i = legs.size() - 1; i >= 0; i--) {
            LiveLegSummary liveLegSummary = legs.get(i);
            if (liveLegSummary.passed) {
                return liveLegSummary;
            }
        }

        return null;
    }

    public boolean hasLegs() {
        return legs != null && legs.size() != 0;
    }

    public boolean hasSplits() {
        return splits != null && !splits.isEmpty();
    }
}
