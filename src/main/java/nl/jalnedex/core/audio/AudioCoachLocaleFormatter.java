/*
 * Turns numbers, durations, distances and speeds into an ordered list of MP3 asset paths that
 * speak the value when played in sequence. Every clip is added through appendSingle, which inserts
 * the actor folder from settings, giving paths of the form audiocoaching/actor/name.mp3.
 * appendNumber splits a number into clips recursively, and the duration, decimal and speed methods
 * are built on it. The actor carrie gets a different word order for some numbers. Metric or
 * imperial units and pace or speed are read from settings on every call.
 */
package nl.jalnedex.core.audio;

import android.util.Log;

import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.util.MathUtils;

public class AudioCoachLocaleFormatter
{
    private final BaseApplication mApp;

    public AudioCoachLocaleFormatter(BaseApplication app)
    {
        mApp = app;


    }

    /**
     * Adds clips for the whole minutes in the duration, saying hours first once it is over 60
     * minutes. Example: 5400 s is 90 minutes, so it adds getal_1 and tijd_uur, then 30 minutes
     * remain and use tijd_minuten_30. Exactly 3600 s is not over 60 minutes and is spoken as
     * tijd_minuten_60.
     */
    private void appendMinuten(List<String> mp3s, int duurInSeconden)
    {
        int minuten = duurInSeconden / 60;

        if (minuten > 60) // Tot en met 1 uur = voluit xx minuten zeggen
        {
            int uren = duurInSeconden / 3600;

            appendNumber(mp3s, uren);

            appendSingle(mp3s, uren == 1 ? "tijd_uur" : "tijd_uren");

            minuten = duurInSeconden % 3600 / 60;
        }

        String minutenSubcategory = null;
        // 30, 45 and 60 minutes each have a combined clip, so no number clip comes before them.
        if (minuten == 30 || minuten == 45 || minuten == 60) {
            minutenSubcategory = "_" + minuten;
        } else {
            appendNumber(mp3s, minuten);
        }

        appendSingle(mp3s, "tijd_minuten" + (minutenSubcategory != null ? minutenSubcategory : ""));
    }

    private String getActor()
    {
        return mApp.getSettings().getAudioCoachActor();
    }

    private boolean isMetric() { return mApp.getSettings().speedUnitIsMetric(); }

    public void appendDistanceUnit(List<String> mp3s, float km)
    {
        // For carrie, or when config_event_id is 0, the singular unit clip is used for every
        // distance. Otherwise the singular clip is used only when km is exactly 1.0.
        if (mApp.getSettings().getAudioCoachActor().equals("carrie") || mApp.getResources().getInteger(R.integer.config_event_id) == 0)
            appendSingle(mp3s, isMetric() ? "afstand_km" : "afstand_mile");
        else
            appendSingle(mp3s, km == 1.0 ? isMetric() ? "afstand_km" : "afstand_mile" : isMetric() ? "afstand_kms" : "afstand_miles");
    }

    /**
     * Exactly 60 s and 90 s use the single clips tijd_minuten_1 and tijd_minuten_1.5 with no
     * number. For example, 125 s gives the clips for 2 minutes, then en, getal_5 and
     * tijd_seconden. When uitspreken is false, a whole number of minutes such as 120 s stops after
     * the minutes.
     */
    public void appendDuur(List<String> mp3s, int duurInSeconden, boolean uitspreken)
    {
        String optionalPrefix = null;

        if (duurInSeconden == 60) // 1 minute
            optionalPrefix = "1";
        else if (duurInSeconden == 90) // 1.5 minutes
            optionalPrefix = "1.5";
        else
        {
            if (duurInSeconden >= 60)
            {
                appendMinuten(mp3s, duurInSeconden);

                if (!uitspreken && duurInSeconden % 60 == 0)
                    return; // hele minuten: geen seconden uitspreken

                appendSingle(mp3s, "en");
                duurInSeconden = duurInSeconden % 60;
            }

            appendNumber(mp3s, duurInSeconden);
        }

        appendSingle(mp3s, optionalPrefix != null ? "tijd_minuten_" + optionalPrefix : "tijd_seconden");
    }

    public void appendMultiple(List<String> mp3s, String... audiofiles) {
        for (String audiofile : audiofiles) {
            appendSingle(mp3s, audiofile);
        }
    }

    @SuppressWarnings("JavadocReference")
    public void appendNumber(List<String> mp3s, int number)
    {
        String filename;

        // A negative number adds no clip at all.
        if (number < 0)
        {
            return; // Swallow invalid input.
        }
        else if (number > 100 && number < 200) // 101 .. 199
        {
            // For 101 to 199, carrie first says getal_1 and then every actor says getal_100
            // followed by the rest. For example, 153 becomes getal_100 plus the clips for 53.
            if (mApp.getSettings().getAudioCoachActor().equals("carrie")) {
                appendSingle(mp3s, "getal_1");
            }
            appendSingle(mp3s, "getal_100");

            appendNumber(mp3s, number - 100);
            return;
        }
        else if (number >= 200 && number < 2000)
        {
            // 200 t/m 1.999: honderden gevolgd door de rest
            int honderden = (int) Math.floor(((float) number) / 100);
            // Example 350: honderden is 3 and remainder is 50, giving getal_3, getal_100,
            // getal_50. A remainder of 0 adds nothing further.
            int remainder = number % 100;

            appendSingle(mp3s, "getal_" + honderden);
            appendSingle(mp3s, "getal_100");

            if (remainder > 0)
                appendNumber(mp3s, remainder);
            return;
        }
        else if (number > 20)
        {
            // 21 and up
            int unitsDigit = number % 10;
            // This branch also covers exactly 100, which gets the single clip getal_100.
            if (unitsDigit == 0 && number <= 100) // 30, 40, ... 100
            {
                filename = "getal_" + number;
            }
            else if (number >= 100)
            {
                // 2.000 en hoger
                filename = "getal";
            }
            else
            {
                // Filename is "getal_3_en" or "getal_50", bijv. voor "drieenvijftig".
                // For 53: carrie gives getal_50, getal_3; other actors give getal_3_en, getal_50.
                int tenFilteredNumber = (int) Math.floor(((float) number) / 10) * 10;

                if (mApp.getSettings().getAudioCoachActor().equals("carrie")) {
                    appendSingle(mp3s, "getal_"+tenFilteredNumber);
                    filename = "getal_"+unitsDigit;
                } else {

                    // Filename: getal_3_en
                    appendSingle(mp3s, "getal_" + unitsDigit + "_en");

                    filename = "getal_" + tenFilteredNumber;
                }
            }

            appendSingle(mp3s, filename);
            return;
        }
        else
        {
            // 0 to 20 each map directly to one clip.
            filename = "getal_" + number;
        }

        appendSingle(mp3s, filename);
    }

    @SuppressWarnings("UnnecessaryToStringCall")
    public void appendNumberMetKomma(List<String> mp3s, float getal)
    {
        Log.i("AppendNumber", getal + "");

        // Whole part of the value, which is spoken before the decimal.
        int vierkant = (int) Math.floor(getal);

        // First decimal after rounding, e.g. 4.46 gives 5
        int decimaleWaarde = MathUtils.round((MathUtils.round(getal * 10) / 10f - vierkant) * 10);

        // 0 means the value rounds to a whole number and only vierkant is spoken; for example,
        // 4.02 gives 40 tenths, so 4.0 minus 4 is 0.
        if (decimaleWaarde == 0)
        {
            // Then don't mention it.
        }
        else if (decimaleWaarde >= 1 && decimaleWaarde <= 9)
        {
            appendNumber(mp3s, vierkant);
            appendSingle(mp3s, "getal_komma");
            appendNumber(mp3s, decimaleWaarde);
            return;
        }
        else
        {
            // Afronding komt uit op het volgende hele getal, bijv. 4.96.
            vierkant ++;
        }

        appendNumber(mp3s, vierkant);
        return;
    }

    /**
     * The actor is read on each call, so a changed setting applies from the next clip on.
     */
    public void appendSingle(List<String> mp3s, String audioFile) {
        String prefix = "audiocoaching/";
        mp3s.add((prefix + getActor() + "/" + audioFile + ".mp3"));
    }

    /**
     * With pace on, the speed is converted to a pace value, rounded to an int, and spoken by
     * appendDuur as seconds. Otherwise the speed is converted to imperial units when needed and
     * spoken with one decimal. A closing clip then names the unit.
     */
    public void appendSnelheidInJuisteEenheid(List<String> mp3s, float snelheidKmH) {
        boolean metric = mApp.getSettings().speedUnitIsMetric();
        boolean pace = mApp.getSettings().showSnelheidInPace();

        if (pace) {
            float paceInMinuten = RunData.calculatePaceFromSpeed(snelheidKmH);
            // true makes the seconds part spoken even for a whole number of minutes.
            appendDuur(mp3s, MathUtils.round(paceInMinuten), true);
        } else {
            if (!metric) {
                snelheidKmH = RunDataFormatter.convertSpeedToImperial(snelheidKmH);
            }
            appendNumberMetKomma(mp3s, snelheidKmH);
        }

        String uitroepFile;
        if (pace)
        {
            uitroepFile = metric ? "snelheid_tempo" : "snelheid_tempo_mile";
        }
        else
        {
            uitroepFile = metric ? "snelheid_uitroep" : "snelheid_uitroep_miles";
        }

        appendSingle(mp3s, uitroepFile);
    }
}
