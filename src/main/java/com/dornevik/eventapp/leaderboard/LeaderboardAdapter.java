/*
 * List adapter over one flat row list that mixes positions with section rows. setData rebuilds it
 * from one timeline, and in grouped mode it puts a section row, a LeaderboardPosition flagged
 * isSection, before each run of positions with the same LastTimelineName. emptyData clears it. The
 * two view types let the list reuse header and position views separately. getView fills a header
 * with the timeline name, or a row with rank, name, bib and time.
 */
package com.dornevik.eventapp.leaderboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornevik.eventapp.api.models.leaderboards.Leaderboard;
import com.dornevik.eventapp.api.models.leaderboards.LeaderboardPosition;
import com.dornevik.eventapp.api.models.leaderboards.LeaderboardTimeline;
import com.dornevik.eventapp.scorerun.R;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.activity.RunDataFormatter;

/**
 * The positions of one leaderboard timeline. Grouped per timeline, a section row with the
 * timeline's name starts every run of positions that last passed the same timeline.
 */
public class LeaderboardAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Section rows are made in setData and not received, so they carry only a timeline name.
     */
    private final List<LeaderboardPosition> mRows = new ArrayList<>();

    public LeaderboardAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(int displayMode, LeaderboardTimeline timeline) {
        mRows.clear();
        if (timeline != null && timeline.Positions != null) {
            String lastTimeline = null;
            for (LeaderboardPosition position : timeline.Positions) {
                // The first position always opens a section, even with a null name. Positions are
                // not re-sorted, so names A, A, B, A give the rows [A], p1, p2, [B], p3, [A], p4.
                if (displayMode == Leaderboard.LeaderboardMode.GroupedPerTimeline.getValue()
                        && (mRows.isEmpty() || !TextUtils.equals(position.LastTimelineName, lastTimeline))) {
                    LeaderboardPosition section = new LeaderboardPosition();
                    section.isSection = true;
                    section.LastTimelineName = position.LastTimelineName;
                    mRows.add(section);
                }
                // Updated in every mode, but read only when grouping.
                lastTimeline = position.LastTimelineName;
                mRows.add(position);
            }
        }
        // Also runs for a null timeline or null positions, so the list is shown empty.
        notifyDataSetChanged();
    }

    public void emptyData() {
        mRows.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public LeaderboardPosition getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Section and position; getItemType must return 0 or 1 for the list to recycle views by
        // type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderboardPosition row = mRows.get(position);
        if (row.isSection) {
            // A reused view comes from the same view type, so here it is already a header.
            TextView header = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.shared_list_header, parent, false));
            header.setText(row.LastTimelineName);
            return header;
        }

        // Every field is set again below, so a reused row shows nothing stale. Without a
        // registration, the chip code stands in for the name and the description is blank. A
        // position not yet passed, or one without a time, shows "-".
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.leaderboard_list_item, parent, false);
        ((TextView) view.findViewById(R.id.leaderboard_list_position)).setText(String.valueOf(row.Rank));
        ((TextView) view.findViewById(R.id.leaderboard_list_name)).setText(row.Registration != null ? row.Registration.DisplayName : row.ChipCode);
        ((TextView) view.findViewById(R.id.leaderboard_list_description)).setText(row.Registration != null ? "Bib: " + row.Registration.Bibtag : "");
        ((TextView) view.findViewById(R.id.leaderboard_list_time)).setText(
                row.NotYetPassed || row.TimeInS == null ? "-" : RunDataFormatter.secondesToDisplay(row.TimeInS, false));
        // The gap indicator is hidden on every position row.
        view.findViewById(R.id.position_gap_indicator).setVisibility(View.GONE);
        return view;
    }
}
