/*
 * Lets the user choose whether speed is shown as pace or as speed, and writes that choice into the
 * app settings. onAttach keeps the application object, onCreateView inflates the layout, hands
 * both options to one shared touch listener, switches the labels to imperial strings for English,
 * and highlights the option matching the current setting. When the finger lifts, the listener
 * clears both options, animates the highlight onto the touched one and stores the choice.
 */
package com.dornevik.eventapp.fragments.workout.setuprun;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.scorerun.R;

import java.util.Locale;

import nl.sybelix.common.util.AnimationHelper;
import nl.sybelix.common.util.MathUtils;

public class WorkoutSetSpeedSettingFragment extends Fragment {
    private Context mContext;
    private EventApp mApp;
    /**
     * Both views are found in setSelector, so it must run before onCreateView colours them and
     * before any touch reaches the listener.
     */
    private View pace;
    private View speed;

    public WorkoutSetSpeedSettingFragment() {
        // Required empty public constructor
    }

    private void setSelector(View convertView) {
        pace = convertView.findViewById(R.id.workout_setup_speed_pace);
        speed = convertView.findViewById(R.id.workout_setup_speed_speed);
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN and moves keeps the gesture routed to this
                // listener so that the ACTION_UP arrives; only the lift changes anything.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Both options are reset to white with hidden checkmarks first, so after the
                    // animation exactly the touched option is marked.
                    pace.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.white));
                    ((View) pace.getParent()).findViewById(R.id.checkmark).setVisibility(View.GONE);
                    speed.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.white));
                    ((View) speed.getParent()).findViewById(R.id.checkmark).setVisibility(View.GONE);
                    // The colour reveal starts at the touch point, rounded to whole pixels, and is
                    // given the checkmark id to show on the touched view.
                    AnimationHelper.animateRevealColorFromCoordinates(v, MathUtils.round(event.getX()), MathUtils.round(event.getY()), R.id.checkmark, getResources().getColor(R.color.colorPrimary));
                    switch (v.getId()) {
                        case R.id.workout_setup_speed_pace:
                            mApp.getSettings().snelheidInPace(true);
                            break;
                        case R.id.workout_setup_speed_speed:
                            mApp.getSettings().snelheidInPace(false);
                            break;
                    }
                    return false;
                }
                return true;
            }
        };
        speed.setOnTouchListener(onTouchListener);
        pace.setOnTouchListener(onTouchListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        final Activity act = getActivity();
        if (act != null) {
            // mApp is the hosting activity's Application cast to EventApp; onCreateView and the
            // listener reach the settings through it.
            mApp = (EventApp) act.getApplication();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.workout_setup_speed_fragment, container, false);
        setSelector(convertView);
        // Only the language code "en" is checked, whatever the country, so every English locale
        // gets the imperial labels.
        if (Locale.getDefault().getLanguage().equals("en")) {
            String speedString =getString(nl.sybelix.common.R.string.speed_imperial_withlabel);
            String paceString = getString(nl.sybelix.common.R.string.pace_imperial_withlabel);

            ((TextView) convertView.findViewById(R.id.speed_text_view)).setText(speedString);
            ((TextView) convertView.findViewById(R.id.pace_text_view)).setText(paceString);
        }

        // The initial highlight is set directly, without animation, from the stored setting.
        if (mApp.getSettings().showSnelheidInPace()) {
            pace.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((View) pace.getParent()).findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        } else {
            speed.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((View) speed.getParent()).findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        }

        return convertView;
    }


}
