/*
 * Gson reads the values 0, 1 and 2 as the bronze, silver and gold editions.
 */
package com.dornevik.eventapp.config.models;

import com.google.gson.annotations.SerializedName;

public enum AppEditionEnum {
    @SerializedName("0")
    AppEditionBronze,
    @SerializedName("1")
    AppEditionSilver,
    @SerializedName("2")
    AppEditionGold
}
