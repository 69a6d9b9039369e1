package com.dornevik.eventapp.config.models;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * The role the app is shown for. It picks the tiles, menu and CTA buttons.
 */
public enum EventTileViewType {
    @SerializedName("0")
    Participant,
    @SerializedName("1")
    Spectator,
    @SerializedName("2")
    Volunteer;

    /**
     * The role as used in push tags, e.g. "participant" in "role:12:participant".
     */
    public String toNotificationString() {
        return name().toLowerCase(Locale.US);
    }
}
