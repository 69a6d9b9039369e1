/*
 * Gson model of a participant's current live state and position, with speed, altitude, accuracy
 * and estimated finish. getState turns a missing state into UNKNOWN.
 */
package com.dornevik.eventapp.livetracking.models;

import com.google.gson.annotations.SerializedName;
import com.dornevik.eventapp.scorerun.R;

import java.util.Date;

public class ParticipantSummary {

    @SerializedName("state")
    private State state;

    @SerializedName("t")
    public int timeFromStartInS;
    /**
     * Has no SerializedName, so Gson matches it by its own field name.
     */
    public int interpolatedTimeFromStartInS;

    @SerializedName("st")
    public Date startTimeUtc;

    @SerializedName("d")
    public int distanceFromStartInM;

    @SerializedName("rank")
    public int rank;

    @SerializedName("spd")
    public double speedInKmH;

    @SerializedName("alt")
    public int altitudeInM;

    @SerializedName("lat")
    public double latitude;

    @SerializedName("lng")
    public double longitude;

    @SerializedName("am")
    public int accuracyInM;

    @SerializedName("as")
    public int accuracyInS;

    @SerializedName("ft")
    public Date estimatedFinishTimeUtc;

    @SerializedName("fs")
    public int estimatedFinishTimeInS;

    public ParticipantSummary(State state) {
        this.state = state;
    }

    /**
     * State is null when the JSON lacks a state or Gson finds no matching constant; getState
     * replaces it with UNKNOWN once and stores that.
     */
    public State getState() {
        if (state == null) {
            state = State.UNKNOWN;
        }
        return state;
    }

    /**
     * Serialized as the strings "1" to "7"; UNKNOWN has no SerializedName and serves as the
     * fallback.
     */
    public enum State {
        UNKNOWN,

        @SerializedName("1")
        WAITING_GUNSHOT(R.string.event_timing_live_tracking_participant_state_waiting_start),

        @SerializedName("2")
        STARTED,

        @SerializedName("3")
        FINISHED,

        @SerializedName("4")
        DID_NOT_FINISH(R.string.event_timing_live_tracking_participant_state_did_not_finish),

        @SerializedName("5")
        DID_NOT_START(R.string.event_timing_live_tracking_participant_state_did_not_start),

        @SerializedName("6")
        DISQUALIFIED(R.string.event_timing_live_tracking_participant_state_disqualified),

        @SerializedName("7")
        MIGHT_NOT_FINISH(R.string.event_timing_live_tracking_participant_state_might_not_finish);

        /**
         * Holds -1 for UNKNOWN, STARTED and FINISHED, which have no message; check it before using
         * it as a resource id.
         */
        public final int stringResId;

        private State() {
            this(-1);
        }

        private State(int stringResId) {
            this.stringResId = stringResId;
        }
    }
}
