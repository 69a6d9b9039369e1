package com.dornevik.eventapp.livetracking.liveranking.viewmodels;

/**
 * Texts of the marker shown when a point of the live ranking graph is selected.
 */
public class MarkerViewViewModel {
    public String position;
    public String splitName;
    public String splitDistance;
    public int registrationStyleColor;
}
