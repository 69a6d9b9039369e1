/*
 * Supplies one header row per race, showing its name and result count, and passes a click on that
 * row to the listener with the race's results URL. Races are appended through add, which does not
 * call notifyDataSetChanged, and getView reads them back by position.
 */
package com.dornevik.eventapp.livetracking.results;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornevik.eventapp.api.models.results.RaceResults;
import com.dornevik.eventapp.scorerun.R;

import java.util.ArrayList;
import java.util.List;

public class ResultsHeaderAdapter extends BaseAdapter {

    public interface HeaderClickListener {

        public void onClick(String url);
    }

    /**
     * Holds the two header labels so a recycled row skips repeated view lookups.
     */
    static class ViewHolder {

        public View view;
        public TextView lblRaceName, lblParticipants;

        public ViewHolder(View view) {
            this.view = view;
            this.lblRaceName = (TextView) view.findViewById(R.id.results_list_header_title);
            this.lblParticipants = (TextView) view.findViewById(R.id.results_list_header_particpants);
        }
    }

    private final HeaderClickListener headerClickListener;
    private List<RaceResults> mRaceResults = null;

    public ResultsHeaderAdapter(HeaderClickListener headerClickListener) {

        mRaceResults = new ArrayList<>();
        this.headerClickListener = headerClickListener;
    }

    public void add(RaceResults results) {
        mRaceResults.add(results);
    }

    @Override
    public int getCount() {
        return mRaceResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mRaceResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final RaceResults result = mRaceResults.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.results_list_header, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Shows the race's total result count, a space, and then the localized participants
        // string.
        holder.lblParticipants.setText(result.TotalResults + " " + parent.getResources().getString(R.string.event_timing_participants));
        holder.lblRaceName.setText(result.Name);

        // The listener is replaced on every bind, so a recycled row reports the URL of the race it
        // now shows; with a null listener, clicks do nothing.
        convertView.setOnClickListener(v -> {

            if (headerClickListener != null) {
                headerClickListener.onClick(result.ResultsUrl);
            }
        });
        return convertView;
    }
}
