/*
 * Describes one exercise of a training plan, with title, duration, type and intensity, and turns
 * it into localized display text or an API model. The display label fills a string template with
 * an intensity word and a lowercased activity word. For activity 1 or intensity 3 only the
 * activity word is shown. The activity word for some types depends on the user's activity setting.
 */
package nl.jalnedex.core.activity;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.api.models.OefeningSamenvatting;

public class InschrijvingOefening
{
    public String Titel;
    public int DuurInSecondes;
    public int StartTijdInSecondes;
    public int Type;
    public int Intensiteit;

    /**
     * StartTijdInSecondes is not set here and stays 0.
     */
    public InschrijvingOefening(String titel, int duur, int type, int intensiteit)
    {
        Titel = titel;
        DuurInSecondes = duur;
        Type = type;
        Intensiteit = intensiteit;
    }
    /**
     * Copies four fields; StartTijdInSecondes is not copied and stays 0.
     */
    public InschrijvingOefening(InschrijvingOefening oe)
    {
        Titel = oe.Titel;
        DuurInSecondes = oe.DuurInSecondes;
        Type = oe.Type;
        Intensiteit = oe.Intensiteit;
    }

    public String duurForDisplay(BaseApplication app)
    {
        return RunDataFormatter.secondesToDisplay(this.DuurInSecondes, false);
    }

    static public String oefeningForDisplay(int intensiteit, int activiteit, BaseApplication app)
    {
        // Both words are resolved before the branches, even when only one is used.
        String intensityStr = getIntensiteitForDisplay(intensiteit, app);
        String bezigheidStr = getBezigheidForDisplay(activiteit, app);

        if (activiteit == 1)
        {
            return bezigheidStr;
        }
        else if (intensiteit == 3)
        {
            return bezigheidStr;
        }

        // Example: intensity 2 with activity 3 fills the template with the intensity_2 text and
        // the lowercased activity_3 text.
        return StringFormatter.fromResource(app.getApplicationContext(), R.string.core_activity_exercise_title_template)
                .with("intensity", intensityStr)
                .with("activity", bezigheidStr.toLowerCase())
                .toString();
    }

    // Activiteit in de instellingen: 1 = hardlopen, 2 = fietsen, 8 = schaatsen
    static private String getBezigheidForDisplay(int activiteit, BaseApplication app)
    {
        // Cases 2, 3 and 4 pick a variant from the user's setting (1 running, 2 cycling, 8
        // skating), falling back to the plain string. Codes outside 1 to 5 and 99 give an empty
        // string, which the template then receives.
        switch (activiteit)
        {
            case 1:
                return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_1);
            case 2:
                if (app.getSettings().getActiviteit() == 8)
                {
                    return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_2_iceskating);
                }
                return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_2);
            case 3:
                if (app.getSettings().getActiviteit() == 8)
                {
                    return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_3_iceskating);
                }
                if (app.getSettings().getActiviteit() == 2)
                {
                    return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_3_cycling);
                }
                return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_3);
            case 4:
                // Settings are checked in order running, skating, cycling, then the default.
                if (app.getSettings().getActiviteit() == 1)
                {
                    return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_4_running);
                }
                if (app.getSettings().getActiviteit() == 8)
                {
                    return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_4_iceskating);
                }
                if (app.getSettings().getActiviteit() == 2)
                {
                    return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_4_cycling);
                }
                return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_4);
            case 5:
                return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_5);
            case 99:
                return app.getApplicationContext().getString(R.string.core_activity_exercise_activity_99);
        }

        return "";
    }

    /**
     * Only codes 1 to 5 have a word; any other gives an empty string.
     */
    static private String getIntensiteitForDisplay(int intensiteit, BaseApplication app)
    {
        switch (intensiteit)
        {
            case 1:
                return app.getApplicationContext().getString(R.string.core_activity_exercise_intensity_1);
            case 2:
                return app.getApplicationContext().getString(R.string.core_activity_exercise_intensity_2);
            case 3:
                return app.getApplicationContext().getString(R.string.core_activity_exercise_intensity_3);
            case 4:
                 return app.getApplicationContext().getString(R.string.core_activity_exercise_intensity_4);
            case 5:
                return app.getApplicationContext().getString(R.string.core_activity_exercise_intensity_5);
        }

        return "";
    }

    public String oefeningForDisplay(BaseApplication app)
    {
        // The stored Type is passed as the activity code.
        return oefeningForDisplay(Intensiteit, Type, app);
    }

    /**
     * Copies four fields; StartTijdInSecondes is not part of the API model.
     */
    public OefeningSamenvatting toApiModel()
    {
        OefeningSamenvatting oe = new OefeningSamenvatting();
        oe.DuurInSecondes = this.DuurInSecondes;
        oe.Intensiteit = this.Intensiteit;
        oe.Titel = this.Titel;
        oe.Type = this.Type;
        return oe;
    }
}
