/*
 * Gson model of an event's races, each with its timelines, points of interest, legs and encoded
 * course path, plus the integer codes for point types. Timelines and path pass through
 * shouldKeepSecret, which hides a secret course until one hour before its start and falls back to
 * the event configuration for that start time. Points of interest also hold the map Marker and
 * Polyline objects drawn for them, and getIconId maps each type code to its marker drawable.
 */
package com.dornevik.eventapp.livetracking.models;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.annotations.SerializedName;
import com.dornevik.eventapp.config.ConfigManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.sybelix.common.R;

public class EventRacesModel {

    /**
     * Point-of-interest type codes, compared against the plain int Type of each point, so the
     * values must match the numbers in the incoming data.
     */
    public static final int START = 1;
    public static final int FINISH = 2;
    public static final int SIGHTSEEING = 3;

    /**
     * Codes 10 to 17 form one block, with AUDIO_MESSAGE apart at 100.
     */
    public static final int DRINKS = 10;
    public static final int DRINKSANDFOOD = 11;
    public static final int FOOD = 12;
    public static final int FIRSTAID = 13;
    public static final int MUSIC = 14;
    public static final int TOILETS = 15;
    public static final int DISABLED_TOILETS = 16;
    public static final int OBSTACLE = 17;
    public static final int AUDIO_MESSAGE = 100;

    /**
     * Codes 20 to 51 form a contiguous block, and getIconId has a case for each of them.
     */
    public static final int PARKING = 20;
    public static final int DISABLED_ACCESS = 21;
    public static final int CHEERING = 22;
    public static final int BAR = 23;
    public static final int RESTAURANT = 24;
    public static final int PEDESTRIAN_CROSSING = 25;
    public static final int ROADBLOCK = 26;
    public static final int INFO = 27;
    public static final int SPONSOR = 28;
    public static final int MEETING_POINT = 29;
    public static final int REGISTRATION_POINT = 30;
    public static final int EXPO = 31;
    public static final int LOCKERS = 32;
    public static final int TSHIRT_COLLECTION_STAND = 33;
    public static final int MEDAL_COLLECTION_STAND = 34;
    public static final int CHANGING_FACILITIES = 35;
    public static final int GOODYBAG_STAND = 36;
    public static final int BAGGAGEDROP_AREA = 37;
    public static final int PHYSIOTHERAPY_AND_COOLDOWN = 38;
    public static final int RELAY_SWITCH_POINT = 39;
    public static final int START_AREA = 40;
    public static final int MASSAGE_AREA = 41;
    public static final int ROUTE_TO_START_AREA = 42;
    public static final int METRO = 43;
    public static final int TRAIN = 44;
    public static final int BUS = 45;
    public static final int TRANSITIONAREA = 46;
    public static final int FERRY = 47;
    public static final int AIRPORT = 48;
    public static final int SHOWER = 49;
    public static final int CHARITYVILLAGE = 50;
    public static final int MISSINGPERSONS = 51;

    /**
     * LINE and ARROW are not part of PointOfInterestType, so getIconId gives them the default
     * icon.
     */
    public static final int LINE = 201;
    public static final int ARROW = 202;

    public static final int TIMELINE = 101;

    /**
     * Importance scale from 0, lowest, to 4, highest; the Importance field is a plain int and
     * nothing here checks it against this range.
     */
    public static final int IMPORTANCE_VERY_LOW = 0;
    public static final int IMPORTANCE_LOW = 1;
    public static final int IMPORTANCE_DEFAULT = 2;
    public static final int IMPORTANCE_IMPORTANT = 3;
    public static final int IMPORTANCE_CRITICAL = 4;

    /**
     * SOURCE retention means only lint checks see it; nothing enforces it at run time, so a
     * deserialized Type can still hold any int.
     */
    @IntDef({START, FINISH, SIGHTSEEING, DRINKS, DRINKSANDFOOD, FOOD, FIRSTAID, MUSIC, TOILETS, DISABLED_TOILETS, OBSTACLE,
            PARKING, DISABLED_ACCESS, CHEERING, BAR, RESTAURANT, PEDESTRIAN_CROSSING, ROADBLOCK, INFO, SPONSOR,
            MEETING_POINT, REGISTRATION_POINT, EXPO, LOCKERS, TSHIRT_COLLECTION_STAND, MEDAL_COLLECTION_STAND, CHANGING_FACILITIES,
            GOODYBAG_STAND, BAGGAGEDROP_AREA, PHYSIOTHERAPY_AND_COOLDOWN, RELAY_SWITCH_POINT, START_AREA, MASSAGE_AREA, ROUTE_TO_START_AREA,
            METRO, TRAIN, BUS,
            TRANSITIONAREA, FERRY, AIRPORT, SHOWER, CHARITYVILLAGE, MISSINGPERSONS, AUDIO_MESSAGE, TIMELINE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PointOfInterestType {
    }

    public List<EventRaceSummary> Races;

    /**
     * Linear scan returning the first race with the id, or null; Races must have been set before
     * the call.
     */
    public EventRaceSummary getRaceById(int raceId) {
        for (EventRaceSummary eventRace : Races) {
            if (eventRace.Id == raceId) {
                return eventRace;
            }
        }
        return null;
    }

    public class EventRaceSummary {
        public int Id;
        public Date StartTimeLocal;
        /**
         * StartTimeUtc is the first source shouldKeepSecret checks; StartTimeLocal is not read
         * here.
         */
        public Date StartTimeUtc;
        public int DistanceInM;
        public String Name;
        /**
         * Private and read only by shouldKeepSecret; false makes the course public whatever the
         * time.
         */
        private boolean IsSecretCourse;
        public String PathEncoded;

        @SerializedName("SportType")
        public SportType sportType;

        @SerializedName("Legs")
        public List<LegSummary> legs;

        /**
         * Private so callers go through getTimelines, which applies the secrecy check;
         * getLatLngBounds reads the field directly.
         */
        private ArrayList<PointOfInterestSummary> Timelines;
        private ArrayList<PointOfInterestSummary> PointsOfInterest;

        public ArrayList<PointOfInterestSummary> getPointsOfInterest() {
            return PointsOfInterest;
        }

        /**
         * While secret, a new empty list is returned rather than null, so callers can iterate
         * without a check; otherwise the stored list itself is returned.
         */
        public ArrayList<PointOfInterestSummary> getTimelines() {
            if (!shouldKeepSecret()) {
                return Timelines;
            } else {
                return new ArrayList<>();
            }
        }

        /**
         * Covers every timeline position. LatLngBounds.Builder.build throws IllegalStateException
         * when nothing was included, so at least one timeline is needed.
         */
        public LatLngBounds getLatLngBounds() {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (PointOfInterestSummary point : Timelines) {
                builder.include(new LatLng(point.Latitude, point.Longitude));
            }
            return builder.build();
        }

        public boolean hasLegs() {
            return legs != null && legs.size() != 0;
        }

        /**
         * Returns null both when the race has no legs and when no leg has the id.
         */
        public LegSummary getLegById(int legId) {
            if (!hasLegs()) {
                return null;
            }

            for (LegSummary legSummary : legs) {
                if (legSummary.Id == legId) {
                    return legSummary;
                }
            }
            return null;
        }

        /**
         * The course is secret only while IsSecretCourse is set and the start is more than one
         * hour away; with no start time from any source it is not secret.
         */
        public boolean shouldKeepSecret() {
            if (!IsSecretCourse) {
                return false;
            }

            Date startTime;
            // Start time comes from the race's StartTimeUtc, else the configuration's
            // LiveTrackingAvailableFromUtc, else its EventDateUtc; the configuration must be
            // loaded when the race has no start time.
            if (StartTimeUtc != null) {
                startTime = StartTimeUtc;
            } else if (ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableFromUtc != null) {
                startTime = ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableFromUtc;
            } else {
                startTime = ConfigManager.getInstance().getEventConfigurationModel().Configuration.EventDateUtc;
            }

            if (startTime == null) {
                return false;
            }

            // The time zone does not affect getTimeInMillis, which is epoch milliseconds, so both
            // sides are absolute instants. Example: start 14:00 UTC and now 12:30 differ by 90
            // minutes > 60, so the course is secret; at 13:00 the difference is exactly 60, so it
            // is revealed; after the start the difference is negative.
            Calendar utcNow = Calendar.getInstance();
            utcNow.setTimeZone(TimeZone.getTimeZone("UTC"));

            // the course stays secret until one hour before the start
            return startTime.getTime() - utcNow.getTimeInMillis() > DateUtils.HOUR_IN_MILLIS;
        }

        /**
         * Null while secret, so callers must handle a missing path; afterwards the stored encoded
         * path is returned.
         */
        @Nullable
        public String tryGetPathEncoded() {
            return shouldKeepSecret() ? null : PathEncoded;
        }
    }

    /**
     * Holds only a list of points of interest.
     */
    public class TrackPoiModel {
        public ArrayList<PointOfInterestSummary> PointsOfInterest;
    }

    /**
     * One point or drawn item on the course map: plain data fields, plus Marker and Polyline
     * fields holding the map objects drawn for it.
     */
    public class PointOfInterestSummary {
        public int Id;
        public @PointOfInterestType
        int Type;
        public int Importance;
        public int DistanceFromStartInM;
        public String Name;
        public String Description;
        public boolean IncludeInTour;
        public double Longitude;
        public double Latitude;

        public String PolylineEncoded;
        public String MarkerIconUrl;
        public String ImageUrl;
        public String ColorHex;

        public Marker Marker;

        public Marker mStartZoneMarker;
        public Polyline mStartZone;

        /**
         * Icon for this point's own Type.
         */
        public int getIconId() {
            return getIconId(this.Type);
        }

        /**
         * Most cases use the drawable whose suffix equals the type code, e.g. PARKING 20 gives
         * poi_marker_20.
         */
        public int getIconId(@PointOfInterestType int type) {
            switch (type) {
                case MUSIC:
                    return R.drawable.poi_marker_14;
                case FOOD:
                    return R.drawable.poi_marker_12;
                case TOILETS:
                    return R.drawable.poi_marker_15;
                case DRINKS:
                    return R.drawable.poi_marker_10;
                case DRINKSANDFOOD:
                    return R.drawable.poi_marker_11;
                case AUDIO_MESSAGE:
                    return R.drawable.poi_marker_38;
                case TIMELINE:
                    return R.drawable.poi_marker_101;
                case OBSTACLE:
                    return R.drawable.poi_marker_17;
                case FIRSTAID:
                    return R.drawable.poi_marker_13;
                case DISABLED_TOILETS:
                    return R.drawable.poi_marker_16;
                case RESTAURANT:
                    return R.drawable.poi_marker_24;
                case BAR:
                    return R.drawable.poi_marker_23;
                case CHEERING:
                    return R.drawable.poi_marker_22;
                case DISABLED_ACCESS:
                    return R.drawable.poi_marker_21;
                case PARKING:
                    return R.drawable.poi_marker_20;
                case START:
                    return R.drawable.poi_marker_1;
                case FINISH:
                    return R.drawable.poi_marker_2;
                case SIGHTSEEING:
                    return R.drawable.poi_marker_3;
                case ROADBLOCK:
                    return R.drawable.poi_marker_26;
                case PEDESTRIAN_CROSSING:
                    return R.drawable.poi_marker_25;
                case SPONSOR:
                    return R.drawable.poi_marker_28;
                case INFO:
                    return R.drawable.poi_marker_27;
                case MEETING_POINT:
                    return R.drawable.poi_marker_29;
                case REGISTRATION_POINT:
                    return R.drawable.poi_marker_30;
                case EXPO:
                    return R.drawable.poi_marker_31;
                case LOCKERS:
                    return R.drawable.poi_marker_32;
                case TSHIRT_COLLECTION_STAND:
                    return R.drawable.poi_marker_33;
                case MEDAL_COLLECTION_STAND:
                    return R.drawable.poi_marker_34;
                case CHANGING_FACILITIES:
                    return R.drawable.poi_marker_35;
                case GOODYBAG_STAND:
                    return R.drawable.poi_marker_36;
                case BAGGAGEDROP_AREA:
                    return R.drawable.poi_marker_37;
                case PHYSIOTHERAPY_AND_COOLDOWN:
                    return R.drawable.poi_marker_38;
                case RELAY_SWITCH_POINT:
                    return R.drawable.poi_marker_39;
                case START_AREA:
                    return R.drawable.poi_marker_40;
                case MASSAGE_AREA:
                    return R.drawable.poi_marker_41;
                case ROUTE_TO_START_AREA:
                    return R.drawable.poi_marker_42;
                case METRO:
                    return R.drawable.poi_marker_43;
                case TRAIN:
                    return R.drawable.poi_marker_44;
                case BUS:
                    return R.drawable.poi_marker_45;
                case TRANSITIONAREA:
                    return R.drawable.poi_marker_46;
                case FERRY:
                    return R.drawable.poi_marker_47;
                case AIRPORT:
                    return R.drawable.poi_marker_48;
                case SHOWER:
                    return R.drawable.poi_marker_49;
                case CHARITYVILLAGE:
                    return R.drawable.poi_marker_50;
                case MISSINGPERSONS:
                    return R.drawable.poi_marker_51;
                // Unlisted codes such as LINE or ARROW fall back to poi_marker_27, the INFO icon;
                // a new type constant needs a case here to get its own icon.
                default:
                    return R.drawable.poi_marker_27;
            }
        }
    }
}
