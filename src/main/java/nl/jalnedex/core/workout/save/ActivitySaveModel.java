/*
 * Holds the observable fields the run save screen and its comment dialog bind to: comment text,
 * star rating, social toggles and message, gear name and id, and edited time and distance. The
 * constructor sets only PostToSocialMedia, to true; the rest keep their initial values until the
 * view model or the views write them.
 */
package nl.jalnedex.core.workout.save;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;

public class ActivitySaveModel {
    //Comments
    public final ObservableField<String> comments = new ObservableField<>();

    /**
     * doSave stores twice this value as the run's emiScore, so 4 stars becomes 8.
     */
    public final ObservableInt stars = new ObservableInt(0);

    //facebook
    public final ObservableBoolean facebookToggle = new ObservableBoolean(false);
    public final ObservableField<String> facebookMessage = new ObservableField<>();

    //twitter
    public final ObservableBoolean twitterToggle = new ObservableBoolean(false);

    //Social media
    public final  ObservableField<Boolean> PostToSocialMedia = new ObservableField<>();

    //Gear
    public final ObservableField<String> Gear = new ObservableField<>();

    /**
     * Copied into the run's uitrustingId on save; if never set it stays 0.
     */
    public final ObservableInt GearId = new ObservableInt();

    public final ObservableField<String> EditTime = new ObservableField<>();

    public final ObservableField<Integer> EditDistanceInMetersProperty = new ObservableField<>();

    public ActivitySaveModel(){
        PostToSocialMedia.set(true);
    }
}
