/*
 * Gson model of one rank and the total count it is out of.
 */
package com.dornevik.eventapp.livetracking.liveranking.models;

import com.google.gson.annotations.SerializedName;

public class LiveRankSummary {
    @SerializedName("t")
    public long Total;

    @SerializedName("r")
    public long Rank;
}
