package com.dornevik.eventapp.config.models;

import com.google.gson.annotations.SerializedName;

/**
 * Accountless apps create a guest user at start instead of asking for a login.
 */
public enum AccountMode {
    @SerializedName("0")
    Default,
    @SerializedName("1")
    Accountless
}
