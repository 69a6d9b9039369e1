package com.dornevik.eventapp.config.models;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the user picks a role (participant, spectator, volunteer) for the event.
 */
public enum AppViewSelectionMode {
    @SerializedName("0")
    Disabled,
    @SerializedName("1")
    Enabled
}
