/*
 * Callbacks through which the map helper hands its screen the points of interest and the race
 * data, an error as a string resource id, and taps on a marker or its info window.
 */
package com.dornevik.eventapp.interfaces;

import com.dornevik.eventapp.livetracking.models.EventRacesModel;

import java.util.List;

/**
 * Implemented by the screen that shows a MapCourseHelper's map.
 */
public interface MapHelperListener {
    void setPois(List<EventRacesModel.PointOfInterestSummary> pointOfInterestSummaries);

    void setTracks(EventRacesModel racesResponse);

    void displayError(int messageResId);

    void onMarkerClicked(EventRacesModel.PointOfInterestSummary pointOfInterestSummary);

    void onInfoWindowClicked(EventRacesModel.PointOfInterestSummary pointOfInterestSummary);
}
