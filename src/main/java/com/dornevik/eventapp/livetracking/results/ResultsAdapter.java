/*
 * Renders one race's ranked participant results as list rows, and splices newly arrived results
 * into that list in rank order. getView reads the shared RaceResults list by position. It reuses
 * recycled rows through a ViewHolder stored in the view tag, and compares each row with the one
 * above it to flag skipped positions. insert changes the same list that getCount and getView read,
 * so it calls notifyDataSetChanged after every successful add to keep the list view in step.
 */
package com.dornevik.eventapp.livetracking.results;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevik.eventapp.api.models.results.ParticipantResult;
import com.dornevik.eventapp.api.models.results.RaceResults;
import com.dornevik.eventapp.scorerun.R;

import java.util.List;

public class ResultsAdapter extends BaseAdapter {

    /**
     * Caches a row's child views when the row is inflated, so binding a recycled row needs no
     * further findViewById lookups.
     */
    static class ViewHolder {

        public ViewHolder(View view) {
            this.view = view;
            this.imgPositionGapIndicator = (ImageView) view.findViewById(R.id.position_gap_indicator);
            this.lblPosition = (TextView) view.findViewById(R.id.leaderboard_list_position);
            this.lblName = (TextView) view.findViewById(R.id.leaderboard_list_name);
            this.lblDescription = (TextView) view.findViewById(R.id.leaderboard_list_description);
            this.lblTime = (TextView) view.findViewById(R.id.leaderboard_list_time);
        }

        public ImageView imgPositionGapIndicator;
        public TextView lblPosition;
        public TextView lblName;
        public TextView lblDescription;
        public TextView lblTime;
        public View view;
    }

    private LayoutInflater mInflater;
    private final RaceResults mResults;

    public ResultsAdapter(Context context, RaceResults results) {
        mResults = results;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mResults.Results.size();
    }

    @Override
    public Object getItem(int position) {
        return mResults.Results.get(position);
    }

    /**
     * Row ids are just positions, so they shift whenever insert adds a row above them.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public Integer getRaceId() {
        return mResults.RaceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ParticipantResult result = mResults.Results.get(position);
        ParticipantResult previousResult = null;

        // previousResult stays null for the first row, so that row never shows the gap indicator.
        if (position > 0) {

            previousResult = mResults.Results.get(position - 1);
        }

        ViewHolder holder = null;
        // A fresh row is inflated and tagged with its holder; a recycled row already carries one
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.leaderboard_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        if (result.OverallPosition > 100) {

            holder.lblPosition.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        holder.lblPosition.setText(String.format("%s", result.OverallPosition));
        holder.lblName.setText(result.Registration.DisplayName);

        // A missing validity is treated like Ok and shows the server's formatted time; each other
        // state listed here swaps in its short localized label instead.
        if (result.Validity == null || result.Validity == ParticipantResult.ValidityStatus.Ok) {

            holder.lblTime.setText(result.DisplayTime);
        } else if (result.Validity == ParticipantResult.ValidityStatus.DidNotFinish) {

            holder.lblTime.setText(R.string.event_timing_live_tracking_participant_state_did_not_finish_short);
        } else if (result.Validity == ParticipantResult.ValidityStatus.DidNotStart) {

            holder.lblTime.setText(R.string.event_timing_live_tracking_participant_state_did_not_start_short);
        } else if (result.Validity == ParticipantResult.ValidityStatus.Disqualified) {
            holder.lblTime.setText(R.string.event_timing_live_tracking_participant_state_disqualified_short);
        } else if (result.Validity == ParticipantResult.ValidityStatus.MightNotFinish) {

            holder.lblTime.setText(R.string.event_timing_live_tracking_participant_state_might_not_finish_short);
        }

        // Builds for example "Bib: 42" or, with a country code, "Bib: 42 • FR"; the bullet comes
        // from the HTML entity.
        holder.lblDescription.setText(result.Registration.CountryCode == null ? "Bib: " + result.Registration.Bibtag : "Bib: " + result.Registration.Bibtag + " " + Html.fromHtml("&#8226;") + " " + result.Registration.CountryCode);

        // Flags a jump in overall position: 4 following 2 shows the indicator, while 3 following 2
        // hides it. Visibility is set on both branches because rows are recycled.
        if (previousResult != null && (result.OverallPosition - previousResult.OverallPosition) > 1) {

            holder.imgPositionGapIndicator.setVisibility(View.VISIBLE);
        } else {

            holder.imgPositionGapIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Adds a result at most once per bib, in ascending overall position; a bib already present
     * returns at once without notifying.
     */
    public void insert(ParticipantResult participantResults) {

        List<ParticipantResult> currentParticipantResultList = mResults.Results;
        for (ParticipantResult pr : currentParticipantResultList) {

            if (participantResults.Registration.Bibtag.equals(pr.Registration.Bibtag))
                return;
        }

        // On an empty list this loop never runs, so nothing is inserted. Example with positions 1,
        // 5, 9 and a new 7: at i=0 the 7 is above the next value 5 and skips, and at i=1 it lies
        // between 5 and 9, so it lands at index 2.
        for (int i = 0; i < currentParticipantResultList.size(); i++) {

            ParticipantResult previousParticipantResult = currentParticipantResultList.get(i);
            ParticipantResult nextParticipantResult = currentParticipantResultList.size() > i + 1 ? currentParticipantResultList.get(i + 1) : null;

            // Position 0 (DNF, DNS, DQ) is not a rank; such rows go to the end, as the server sorts them.
            if (i == 0 && participantResults.OverallPosition > 0 && participantResults.OverallPosition < previousParticipantResult.OverallPosition) {

                mResults.Results.add(0, participantResults);
                notifyDataSetChanged();
                return;
            }

            // Reaching the last element means no earlier gap fitted, so the result is appended;
            // against a list of positive ranks, a position-0 row skips every earlier step and ends
            // up here.
            if (nextParticipantResult == null) {

                mResults.Results.add(participantResults);
                notifyDataSetChanged();
                return;
            }

            if (participantResults.OverallPosition < previousParticipantResult.OverallPosition)
                continue;

            if (participantResults.OverallPosition > nextParticipantResult.OverallPosition)
                continue;

            mResults.Results.add(i + 1, participantResults);
            notifyDataSetChanged();
            return;
        }
    }
}
