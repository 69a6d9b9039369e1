/*
 * Holds per-race map state: route polylines, distance markers and point-of-interest lists, plus a
 * shared static palette of race colors. The palette is built once when the class loads and is then
 * replaced by the opaque inverse of each base color.
 */
package com.dornevik.eventapp.api.models;

import android.graphics.Color;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dornevik.eventapp.livetracking.models.EventRacesModel.PointOfInterestSummary;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RaceDisplayModel {
    public int raceId;
    public boolean hasBeenDrawn;
    public int raceColor;
    public Polyline routeLine;
    public Polyline routeOutline;
    public List<Marker> mDistanceMarkers;
    /**
     * Both POI lists start empty, whereas timelines is whatever the constructor receives and may
     * be null.
     */
    public ArrayList<PointOfInterestSummary> allPoisForTrack = new ArrayList<>();
    public ArrayList<PointOfInterestSummary> filteredPois = new ArrayList<>();
    public ArrayList<PointOfInterestSummary> timelines;

    public RaceDisplayModel(int raceId, ArrayList<PointOfInterestSummary> timelines){
        mDistanceMarkers = new ArrayList<>();
        this.raceId = raceId;
        this.timelines = timelines;
    }

    /**
     * Public and mutable; after class initialization it holds the ten inverted colors, not the
     * base ones listed below.
     */
    public static List<Integer> colors = new LinkedList<>();

    static {
        // base colours
        colors.add(Color.rgb(232, 83, 12));
        colors.add(Color.rgb(91, 10, 255));
        colors.add(Color.rgb(12, 232, 150));
        colors.add(Color.rgb(255, 160, 0));
        colors.add(Color.rgb(255, 0, 0));
        colors.add(Color.rgb(219, 12, 232));
        colors.add(Color.rgb(0, 194, 255));
        colors.add(Color.rgb(0, 255, 0));
        colors.add(Color.rgb(183, 232, 12));
        colors.add(Color.rgb(255, 126, 10));

        // replace each colour by its opaque inverse
        List<Integer> invertedColors = new LinkedList<>();
        for (Integer color:colors) {
            // Example: rgb(232, 83, 12) inverts to r=23, g=172, b=243. The fixed 0xFF alpha keeps
            // the result opaque, and adding equals OR-ing here because the channels occupy
            // separate bits.
            int a = 0xFF000000;
            int r = 255 - ((color >> 16) & 0xFF);
            int g = 255 - ((color >> 8) & 0xFF);
            int b = 255 - (color & 0xFF);
            invertedColors.add(a + (r << 16) + (g << 8) + b);
        }

        colors = invertedColors;
    }
}
