/*
 * Persists multi-event choices in the default SharedPreferences: the current event id as an int
 * under multiEventId, and every event ever made current as a string set under eventIds. Setting
 * the current id always adds it to the visited set first.
 */
package com.dornevik.eventapp.multi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiEventSettingsHelper {

    private static void addVisitedEventIdToSettings(Context context, int eventId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        Set<String> storedEventIds = settings.getStringSet("eventIds", null);

        // The set returned by getStringSet must not be modified, so a fresh copy is edited and
        // written back; adding an id already present leaves the set unchanged.
        Set<String> eventIds = new HashSet<>();
        if (storedEventIds != null) {
            eventIds.addAll(storedEventIds);
        }

        eventIds.add(String.valueOf(eventId));

        settings.edit().putStringSet("eventIds", eventIds).apply();
    }

    public static int getCurrentEventId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Yields 0 when no event has been selected yet.
        return settings.getInt("multiEventId", 0);
    }

    public static List<Integer> getVisitedEventIdsFromSettings(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> eventIdsString = settings.getStringSet("eventIds", new HashSet<String>());

        // The order follows the stored set's iteration and is not defined.
        List<Integer> eventIds = new ArrayList<>();

        for (String id : eventIdsString) {
            eventIds.add(Integer.parseInt(id));
        }

        return eventIds;
    }

    public static void setCurrentMultiEventId(Context context, int id) {
        addVisitedEventIdToSettings(context, id);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putInt("multiEventId", id).apply();
    }
}
