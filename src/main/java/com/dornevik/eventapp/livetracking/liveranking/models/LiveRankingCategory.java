package com.dornevik.eventapp.livetracking.liveranking.models;

/**
 * The ranking a live ranking tab shows. Age is the registration's category in the race.
 */
public enum LiveRankingCategory {
    Overall,
    Gender,
    Age,
    Custom
}
