/*
 * Keeps live-tracking flags and ids in the private "live_settings" SharedPreferences, and keeps
 * followed registrations as a serialized Set<String> in an app-private file named "externalIdSet".
 * Each followed entry is a StringableRegistration stored in its "eventId>_>externalId" string
 * form, and reads parse those strings back into objects. Saving for one event rebuilds the set
 * from the given list plus the stored entries of other events, so that event's entries are
 * replaced rather than merged. The live ranking and participant detail getters and setters share
 * one preference key, so setting either one overwrites the other.
 */
package com.dornevik.eventapp.livetracking.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.Registration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class LiveTrackingSettings {
    public static boolean getGpsTrackingPermission(Context context) {
        return getSettings(context).getBoolean("gpsTrackingPermission", false);
    }

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("live_settings", Context.MODE_PRIVATE);
    }

    public static boolean getTargetSet(Context context) {
        return getSettings(context).getBoolean("hasTarget", false);
    }

    /**
     * Returns null, after printing the stack trace, when the file is missing or cannot be read or
     * deserialized, so callers must treat null as nothing stored.
     */
    private static Object loadSerialized(Context context, String key) {
        try (FileInputStream fileInputStream = context.openFileInput(key);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            Object result = objectInputStream.readObject();
            fileInputStream.close();
            objectInputStream.close();
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Overwrites the stored set with exactly these registrations across all events; duplicates
     * collapse because the set is keyed on the string form.
     */
    private static void saveFollowingRegistrations(Context context, ArrayList<StringableRegistration> registrations) {
        Set<String> external_idSet = new HashSet<>();
        for (StringableRegistration registration : registrations) {
            external_idSet.add(registration.toString());
        }



        saveSerialized(context, external_idSet, "externalIdSet");
    }

    /**
     * Replaces one event's stored entries: the given list is joined with stored entries whose
     * eventId differs. Example: stored {1>_>a, 2>_>b}, list [1>_>c] and eventId 1 give {1>_>c,
     * 2>_>b}. The add flag is not read.
     */
    private static void saveFollowingRegistrations(Context context, ArrayList<StringableRegistration> registrations, int eventId, boolean add) {
        Timber.d(String.format("saveFollowingRegistrations() list size = %s", registrations.size()));



        Set<String> external_idSet = new HashSet<>();
        for (StringableRegistration registration : registrations) {
            external_idSet.add(registration.toString());

        }

        // The file is read before it is rewritten, so entries of other events survive the save.
        for (StringableRegistration s : getFollowingRegistrations(context)) {
            if (s.eventId != eventId) {
                external_idSet.add(s.toString());
            }
        }

        saveSerialized(context, external_idSet, "externalIdSet");
    }

    /**
     * Putting null removes each key, and apply() commits asynchronously.
     */
    public static void clearTrackMe(Context context) {
        getSettings(context).edit()
                .putString("birthdate", null)
                .putString("externalId", null)
                .putString("raceId", null)
                .apply();
    }

    /**
     * Reads the same "currentlyViewingExternalId" key as the participant detail getter, so both
     * return whatever either setter stored last.
     */
    public static String getCurrentLiveRankingExternalId(Context context) {
        return getSettings(context).getString("currentlyViewingExternalId", null);
    }

    public static String getCurrentParticipantDetailExternalId(Context context) {
      return getSettings(context).getString("currentlyViewingExternalId", null);
    }

    /**
     * Loads with the application context and keeps only this event's entries, giving an empty list
     * when nothing is stored.
     */
    public static ArrayList<StringableRegistration> getFollowingRegistrations(int eventId) {
        ArrayList<StringableRegistration> followingRegistrations = getFollowingRegistrations(EventApp.getApp().getContext());
        ArrayList<StringableRegistration> eventRegistrations = new ArrayList<>();
        for (StringableRegistration r : followingRegistrations) {
            if (r.eventId == eventId)
                eventRegistrations.add(r);
        }
        return eventRegistrations;
    }

    private static ArrayList<StringableRegistration> getFollowingRegistrations(Context context) {
        // A missing or unreadable file yields null here, which becomes an empty result below.
        Set<String> strings = (Set) loadSerialized(context, "externalIdSet");
        ArrayList<StringableRegistration> result = new ArrayList<>();
        Timber.d(String.format("getFollowingRegistrations() strings size = %s", strings == null ? null : strings.size()));

        if (strings == null) {
            return result;
        }
        for (String serialized : strings) {
            // A malformed string is skipped, so one bad entry does not stop the others from
            // loading.
            try {
                result.add(new StringableRegistration(serialized));

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    /**
     * Replaces every followed entry of eventId with the given registrations and keeps entries of
     * other events.
     */
    public static void saveFollowingRegistrations(Context context, List<Registration> registrations, int eventId) {
        ArrayList<StringableRegistration> list = new ArrayList();
        for (Registration externalId : registrations) {
            list.add(new StringableRegistration(externalId));
        }
        saveFollowingRegistrations(context, list, eventId, true);
    }

    /**
     * Appends to the full list across all events. Following an already followed participant leaves
     * a single copy because the set drops duplicates. The participant's string form is also stored
     * under "externalId", which clearTrackMe removes.
     */
    public static void saveParticipantExternalId(Context context, Registration registration) {
        StringableRegistration participant = new StringableRegistration(registration);
        ArrayList<StringableRegistration> externalIdList = getFollowingRegistrations(context);
        externalIdList.add(participant);
        saveFollowingRegistrations(context, externalIdList);
        getSettings(context).edit().putString("externalId", participant.toString()).apply();
    }

    /**
     * Returns true once the object is written and false on any exception, with nothing logged.
     */
    private static boolean saveSerialized(Context context, Object object, String key) {
        try (FileOutputStream fileOutputStream = context.openFileOutput(key, Context.MODE_PRIVATE)) {
            new ObjectOutputStream(fileOutputStream).writeObject(object);
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Shares its key with setCurrentParticipantDetailExternalId, so only the last value written by
     * either setter is kept.
     */
    public static void setCurrentLiveRankingExternalId(Context context, String currentLiveRankingExternalId) {
        getSettings(context).edit().putString("currentlyViewingExternalId", currentLiveRankingExternalId).apply();
    }

    public static void setCurrentParticipantDetailExternalId(Context context, String currentParticipantDetailExternalId) {
           getSettings(context).edit().putString("currentlyViewingExternalId", currentParticipantDetailExternalId).apply();
    }

    public static void setGpsTrackingPermission(Context context, boolean permission) {
        getSettings(context).edit().putBoolean("gpsTrackingPermission", permission).apply();
    }

    public static void setTargetSet(Context context, boolean hasTarget) {
        getSettings(context).edit().putBoolean("hasTarget", hasTarget).apply();
    }

    /**
     * Loads only this event's entries and drops the first one whose externalId matches. The save
     * then replaces this event's entries and keeps all others, so the net effect is one removed
     * entry. If nothing matches, the same entries are written back.
     */
    public static void stopFollowing(Integer eventId, String externalId) {
        // Remove the external id from the list.

        ArrayList<StringableRegistration> followingRegistrations = getFollowingRegistrations(eventId);
        Iterator<StringableRegistration> iterator = followingRegistrations.iterator();
        StringableRegistration s = null;
        while (iterator.hasNext()) {
            StringableRegistration registration = iterator.next();
            // Loaded entries always have a non-null externalId because it comes from a regex group
            // that must match at least one character.
            if (registration.externalId.equals(externalId)) {
                s = registration;
                break;
            }
        }

        if(s != null)
           followingRegistrations.remove(s);

        saveFollowingRegistrations(EventApp.getApp(), followingRegistrations, eventId, false);


    }
}
