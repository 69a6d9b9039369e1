/*
 * Gson model grouping one timeline's live ranks under short JSON keys: overall, gender, category
 * and custom, each a rank-and-total pair.
 */
package com.dornevik.eventapp.livetracking.liveranking.models;

import com.google.gson.annotations.SerializedName;

public class LiveRankingsSummary {
    @SerializedName("tid")
    public int TimelineId;

    @SerializedName("o")
    public LiveRankSummary Overall;

    @SerializedName("g")
    public LiveRankSummary Gender;

    @SerializedName("c")
    public LiveRankSummary Category;

    @SerializedName("cust")
    public LiveRankSummary Custom;
}
