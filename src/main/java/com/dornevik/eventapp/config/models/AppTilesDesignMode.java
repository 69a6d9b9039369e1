package com.dornevik.eventapp.config.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gapless tiles have no margins and no card elevation.
 */
public enum AppTilesDesignMode {
    @SerializedName("0")
    Default,
    @SerializedName("1")
    Gapless
}
