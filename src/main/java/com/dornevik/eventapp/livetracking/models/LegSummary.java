package com.dornevik.eventapp.livetracking.models;

import com.google.gson.annotations.SerializedName;

/**
 * One leg of a multisport race, as part of EventRaceSummary.legs.
 */
public class LegSummary {
    public int Id;

    /**
     * Share of the progress bar this leg takes, in percent.
     */
    public int DisplayPercentage;

    @SerializedName("TotalDistanceInM")
    public int totalDistanceInM;

    @SerializedName("SportType")
    public SportType sportType;
}
