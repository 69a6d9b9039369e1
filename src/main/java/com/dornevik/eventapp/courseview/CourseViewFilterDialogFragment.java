package com.dornevik.eventapp.courseview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.scorerun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick which point of interest types the course map shows: one entry per type on
 * the current track (named after its first point), checked when shown. Types 101, 201 and 202 are
 * never shown, so they are not offered. A type missing from the filter counts as shown. The new
 * filter is handed back when the dialog closes.
 */
public class CourseViewFilterDialogFragment extends DialogFragment {

    public interface FilterDialogInterface {
        void onFilterDialogDismissed(HashMap<Integer, Boolean> hashmap);
    }

    private FilterDialogInterface mListener;
    private Context mContext;
    private final List<Integer> mTypes = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    private final HashMap<Integer, Boolean> mFilter = new HashMap<>();

    public void occupyList(FilterDialogInterface listener, Context context, HashMap<Integer, Boolean> filter,
                           ArrayList<EventRacesModel.PointOfInterestSummary> pois) {
        mListener = listener;
        mContext = context;
        for (EventRacesModel.PointOfInterestSummary poi : pois) {
            if (poi.Type == EventRacesModel.TIMELINE || poi.Type == EventRacesModel.LINE || poi.Type == EventRacesModel.ARROW || mTypes.contains(poi.Type)) {
                continue;
            }
            mTypes.add(poi.Type);
            mNames.add(poi.Name);
            mFilter.put(poi.Type, filter == null || !Boolean.FALSE.equals(filter.get(poi.Type)));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean[] checked = new boolean[mTypes.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = mFilter.get(mTypes.get(i));
        }
        return new AlertDialog.Builder(mContext != null ? mContext : getActivity())
                .setTitle(R.string.filter)
                .setMultiChoiceItems(mNames.toArray(new String[0]), checked,
                        (dialog, which, isChecked) -> mFilter.put(mTypes.get(which), isChecked))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onFilterDialogDismissed(mFilter);
        }
    }
}
