/*
 * Keeps the user's bib claims per event as a serialized list in the app's private file
 * "BibClaims", cached in a static list that is loaded lazily on the first read or write. Lookups
 * pick a claim by event id and return its bib tag, birth date, email, race id or external id.
 * Saving appends a claim and rewrites the whole file; removing drops one claim and rewrites it.
 * The Facebook and Twitter sharing flags live separately in shared preferences named
 * "BibClaimManager".
 */
package com.dornevik.eventapp.bibclaim;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.dornevik.eventapp.livetracking.models.BibClaim;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class BibClaimManager {
    /**
     * Null until first loaded; every method goes through this one shared list, so the file is read
     * only while this is null.
     */
    private static List<BibClaim> bibClaims;

    /**
     * Sets an empty list rather than null, so later lookups find nothing without trying to read
     * the deleted file again.
     */
    public static void clearTrackMe(Context context) {
        LiveTrackingSettings.clearTrackMe(context);
        context.deleteFile("BibClaims");
        bibClaims = new ArrayList<>();
    }

    /**
     * Returns the first claim in list order for the event, or null when none matches.
     */
    public static BibClaim getBibClaim(Context context, int eventId) {
        if (bibClaims == null) {
            loadBibClaims(context);
        }

        for (BibClaim bc : bibClaims) {
            if (eventId == bc.eventId) {
                return bc;
            }
        }

        return null;
    }

    public static String getBibTag(Context context, int eventId) {
        BibClaim bibClaim = getBibClaim(context, eventId);

        if (bibClaim != null) {
            return bibClaim.bibTag;
        }

        return null;
    }

    public static LocalDate getBirthDate(Context context, int eventId) {
        BibClaim bibClaim = getBibClaim(context, eventId);

        // Stored as yyyyMMdd, so "19800101" parses to 1 January 1980; null when the event has no
        // claim.
        return bibClaim == null ? null : LocalDate.parse(bibClaim.birthDate, DateTimeFormat.forPattern("yyyyMMdd"));
    }

    public static String getEmail(Context context, int eventId) {
        BibClaim bibClaim = getBibClaim(context, eventId);

        return bibClaim == null ? null : bibClaim.email;
    }

    public static boolean getFacebookEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("BibClaimManager", Context.MODE_PRIVATE);

        return preferences.getBoolean("FacebookEnabled", false);
    }

    public static String getParticipantExternalId(Context context, int eventId) {
        if (bibClaims == null) {
            loadBibClaims(context);
        }

        // Stays empty, not null, when nothing matches.
        String externalId = "";

        for (BibClaim bc : bibClaims) {
            // An eventId of -1 matches any claim, so the first stored claim's external id is
            // returned.
            if (bc.eventId == eventId || eventId == -1) {
                externalId = bc.externalId;
                break;
            }
        }

        return externalId;
    }

    public static int getParticipantRaceId(Context context, int eventId) {
        BibClaim bibClaim = getBibClaim(context, eventId);

        if (bibClaim != null) {
            return bibClaim.raceId;
        }

        // 0 stands for no claim for this event.
        return 0;
    }

    public static boolean getTwitterEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("BibClaimManager", Context.MODE_PRIVATE);

        return preferences.getBoolean("TwitterEnabled", false);
    }

    /**
     * Reads the file only when the cache is null; a missing or unreadable file leaves an empty
     * list.
     */
    private static void loadBibClaims(Context context) {
        if (bibClaims == null) {
            bibClaims = (List<BibClaim>) loadSerialized(context, "BibClaims");

            if (bibClaims == null) {
                bibClaims = new ArrayList<>();
            }
        }
    }

    /**
     * Returns null after logging any failure, for example a missing file or stored data whose
     * class no longer matches.
     */
    @Nullable
    public static Object loadSerialized(Context context, String file) {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(file);
            ObjectInputStream is = new ObjectInputStream(fis);
            Object result = is.readObject();
            fis.close();
            is.close();
            return result;
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }

        return null;
    }

    /**
     * Clears track-me settings even when nothing is removed; only the first claim matching both
     * event id and external id is removed, and the file is rewritten only in that case.
     */
    public static void removeBibClaim(Context context, int eventId, String externalId) {
        LiveTrackingSettings.clearTrackMe(context);
        loadBibClaims(context);

        BibClaim bibClaimToRemove = null;

        for (BibClaim bibClaim : bibClaims) {
            if (bibClaim.eventId == eventId && bibClaim.externalId.equals(externalId)) {
                bibClaimToRemove = bibClaim;
                break;
            }
        }

        if (bibClaimToRemove != null) {
            boolean removed = bibClaims.remove(bibClaimToRemove);

            if (removed) {
                saveSerialized(context, bibClaims, "BibClaims");
            }
        }
    }

    /**
     * Appends without checking for an existing claim for the same event, so getBibClaim keeps
     * returning the earlier one.
     */
    public static void saveBibClaim(Context context, BibClaim bibClaim) {
        loadBibClaims(context);
        bibClaims.add(bibClaim);
        saveSerialized(context, bibClaims, "BibClaims");
    }

    public static void saveFacebookEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences("BibClaimManager", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("FacebookEnabled", enabled).apply();
    }

    /**
     * Overwrites the whole file and returns false after logging a failure; when called from
     * saveBibClaim or removeBibClaim, the cached list keeps the change either way.
     */
    public static boolean saveSerialized(Context context, Object object, String file) {
        try (FileOutputStream fileOutputStream = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);

            objectOutputStream.writeObject(object);
            fileOutputStream.close();

            return true;
        } catch (Exception e) {
            Timber.e(e);
        }

        return false;
    }

    public static void saveTwitterEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences("BibClaimManager", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("TwitterEnabled", enabled).apply();
    }
}
