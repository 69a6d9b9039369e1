/*
 * Gives the label shown for a live-ranking category, taken from the participant's registration
 * where the category has one.
 */
package com.dornevik.eventapp.livetracking.liveranking.util;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingCategory;

import nl.sybelix.common.R;

public class CategoryHelper {
    public static String getDisplayName(final LiveRankingCategory category, Registration registration) {
        switch (category) {
            case Overall:
                return "Overall";
            case Custom:
                return registration.CustomRanking;
            case Gender:
                // IsMale is a nullable Boolean: null gives the literal "Gender", otherwise the
                // localised male or female string.
                return registration.IsMale != null ?
                        (registration.IsMale ? EventApp.getApp().getString(R.string.male) : EventApp.getApp().getString(R.string.female))
                        : "Gender";
            case Age:
                return registration.CategoryInRace;
            // Categories without a case get an empty label.
            default:
                return "";
        }
    }
}
