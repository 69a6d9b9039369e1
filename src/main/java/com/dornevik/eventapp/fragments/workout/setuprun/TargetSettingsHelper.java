/*
 * Stores goal values as floats in the private "target_settings" preferences file and reads them
 * back, keyed by the decimal string of a small target number. The public save method reads the
 * Inschrijving's goal type, picks the matching field and target number, and passes them to the
 * private overload that writes the value. getTargetSetting reads a value back by the same number
 * and returns 0 when nothing was stored.
 */
package com.dornevik.eventapp.fragments.workout.setuprun;

import android.content.Context;
import android.content.SharedPreferences;

import nl.jalnedex.core.activity.Inschrijving;

public class TargetSettingsHelper {


    /**
     * Target number 1 becomes preferences key "1"; a number never saved reads as 0, the same as a
     * stored zero.
     */
    public static float getTargetSetting(Context context, int key) {
        final SharedPreferences prefs = context.getSharedPreferences("target_settings", Context.MODE_PRIVATE);
        return prefs.getFloat("" + key, 0);
    }

    private static void saveTargetSetting(Context context, int key, float value) {
        final SharedPreferences prefs = context.getSharedPreferences("target_settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("" + key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getTargetSetting already sees the value.
        editor.apply();
    }

    // Each target value is stored under the number of its target type.
    public static void saveTargetSetting(Context context, Inschrijving input) {
        switch (input.getDoel()) {
            // The combined distance-and-time goal writes both values even when one is 0; every
            // other case skips a 0 and keeps the previously stored value.
            case Inschrijving.DOEL_AFSTAND_TIJD:
                saveTargetSetting(context, 1, input.AfstandInMeters);
                saveTargetSetting(context, 2, input.StreeftijdInSecondes);
                break;
            case Inschrijving.DOEL_AFSTAND:
                if (input.AfstandInMeters != 0) {
                    saveTargetSetting(context, 1, input.AfstandInMeters);
                }
                break;
            case Inschrijving.DOEL_TIJD:
                if (input.StreeftijdInSecondes != 0) {
                    saveTargetSetting(context, 2, input.StreeftijdInSecondes);
                }
                break;
            case Inschrijving.DOEL_SNELHEID:
                if (input.DoelSnelheid != 0) {
                    saveTargetSetting(context, 3, input.DoelSnelheid);
                }
                break;
            case Inschrijving.DOEL_CALORIEEN:
                if (input.DoelKcal != 0) {
                    saveTargetSetting(context, 4, input.DoelKcal);
                }
                break;
            // The heart rate zone goes under number 6; no case here writes number 5.
            case Inschrijving.DOEL_HARTSLAG:
                if (input.DoelHartslagZone != 0) {
                    saveTargetSetting(context, 6, input.DoelHartslagZone);
                }
                break;
        }

    }
}
