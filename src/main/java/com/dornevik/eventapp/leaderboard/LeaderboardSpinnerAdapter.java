/*
 * Spinner adapter over leaderboard definitions. The closed spinner uses simple_spinner_item and
 * the open list uses shared_spinner_dropdown_item. Both take the view that ArrayAdapter builds and
 * replace its text with the definition's Name.
 */
package com.dornevik.eventapp.leaderboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornevik.eventapp.api.models.leaderboards.LeaderboardDefinition;
import com.dornevik.eventapp.scorerun.R;

import java.util.List;

/**
 * The leaderboards to choose from, shown by name.
 */
public class LeaderboardSpinnerAdapter extends ArrayAdapter<LeaderboardDefinition> {

    public LeaderboardSpinnerAdapter(Context context, List<LeaderboardDefinition> definitions) {
        // Both layouts need a TextView as their root, as ArrayAdapter and the casts below require.
        super(context, R.layout.simple_spinner_item, definitions);
        setDropDownViewResource(R.layout.shared_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // ArrayAdapter would show the item's toString(), so the name is set over it.
        view.setText(getItem(position).Name);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).Name);
        return view;
    }
}
