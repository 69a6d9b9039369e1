package com.dornevik.eventapp.config.models;

import com.google.gson.annotations.SerializedName;

/**
 * How a participant claims a bib: not at all, with bib and date of birth, or with an e-mail
 * address as well.
 */
public enum AppBibConnectMode {
    @SerializedName("0")
    Disabled,
    @SerializedName("1")
    VerifyBibAndDob,
    @SerializedName("2")
    VerifyBibDobAndEmail
}
