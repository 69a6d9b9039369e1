/*
 * Holds one participant's result in a race, with positions, times, speed, validity status and
 * optional legs, splits and media; getLegById searches the legs list and uses hasLegs as its
 * guard.
 */
package com.dornevik.eventapp.api.models.results;

import com.google.gson.annotations.SerializedName;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse;
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantVideoResponse;

import java.util.List;

public class ParticipantResult {
    public String Chipcode;
    public int RaceId;
    public String ResultUrl;
    public Registration Registration;
    public int OverallPosition;
    public int GunTimeInS;
    public int ChipTimeInS;
    public String DisplayTime;
    public float SpeedInKmH;
    public ValidityStatus Validity;

    /**
     * Boxed so that a position absent from the data stays null instead of 0.
     */
    public Integer GenderPosition;
    public Integer CategoryPosition;

    public ParticipantPhotoResponse Photos;
    public ParticipantVideoResponse Video;
    public List<ResultLeg> Legs;
    public List<SplitResult> Splits;
    public boolean DetailsLoaded;

    public String ExternalVideoUrl;
    public String ExternalPhotoUrl;

    /**
     * Gson reads the status from its numeric string, so "3" becomes DidNotFinish; getValue gives
     * the same number back.
     */
    public enum ValidityStatus {
        @SerializedName("0")
        Ok(0),
        @SerializedName("1")
        Disqualified(1),
        @SerializedName("2")
        DidNotStart(2),
        @SerializedName("3")
        DidNotFinish(3),
        @SerializedName("4")
        MightNotFinish(4);
        private final int value;

        ValidityStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Scans the legs in order and returns the first whose Id matches; null when Legs is null,
     * empty or has no such leg.
     */
    public ResultLeg getLegById(int legId) {
        if (!hasLegs()) {
            return null;
        }

        for (ResultLeg leg : Legs) {
            if (leg.Id == legId) {
                return leg;
            }
        }

        return null;
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasLegs() {
        return Legs != null && Legs.size() != 0;
    }
}
