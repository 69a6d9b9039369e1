/*
 * Binds live ranking entries to rows that show the rank, the name, the formatted time and a gap
 * built from the entry's delta. If a row's registration ExternalId matches the followed
 * registration given at construction, the row is drawn bold and in that registration's style
 * colour. Every other row is set back to normal weight and the primary dark colour. Clicking a row
 * logs it, sends an analytics button-press event and passes the row's Registration to the click
 * listener.
 */
package com.dornevik.eventapp.livetracking.liveranking.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankEntry;

import java.util.List;

import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.R;

import timber.log.Timber;

public class LiveRankingRecyclerViewAdapter extends RecyclerView.Adapter<LiveRankingRecyclerViewAdapter.ViewHolder>
{

    /**
     * The list is held by reference. getItemCount accepts null, but binding and clicks index the
     * list directly.
     */
    private final List<LiveRankEntry> mData;
    private final LiveRankingRecyclerViewClickListener listener;
    /**
     * The followed registration. It and its ExternalId must be non-null, because setTextColor
     * calls equals on the ExternalId for every bound row.
     */
    private final Registration registration;


    public class ViewHolder extends RecyclerView.ViewHolder
    {

        private TextView position;
        private TextView name;
        private TextView time;
        private TextView gap;

        public ViewHolder(View itemView)
        {
            super(itemView);
            this.position = itemView.findViewById(com.dornevik.eventapp.scorerun.R.id.live_ranking_card_list_recycler_view_item_position);
            this.name = itemView.findViewById(com.dornevik.eventapp.scorerun.R.id.live_ranking_card_list_recycler_view_item_name);
            this.time = itemView.findViewById(com.dornevik.eventapp.scorerun.R.id.live_ranking_card_list_recycler_view_item_time);
            this.gap = itemView.findViewById(com.dornevik.eventapp.scorerun.R.id.live_ranking_card_list_recycler_view_item_gap);

            // The click handler is attached to the inner item view found by id, not to the
            // holder's itemView itself.
            itemView.findViewById(com.dornevik.eventapp.scorerun.R.id.live_ranking_card_list_recycler_view_item).setOnClickListener(this::onClick);
        }

        public void onClick(View view)
        {
            // The log, the analytics event and the callback each look up the entry by
            // getLayoutPosition, so all three refer to the same row.
            Timber.d(String.format("Clicked position %s with registration %s.", getLayoutPosition(), mData.get(getLayoutPosition()).Registration.DisplayName));
            AnalyticsWrapper.sendButtonPressEvent(view.getContext(), view.getContext().getString(R.string.live_ranking_registration_list_item_clicked));
            // There is no null check here, so the adapter needs a non-null listener.
            listener.onClick(mData.get(getLayoutPosition()).Registration);
        }
    }

    public LiveRankingRecyclerViewAdapter(List<LiveRankEntry> liveRankings, Registration registration, LiveRankingRecyclerViewClickListener listener)
    {
        super();
        this.registration = registration;
        this.mData = liveRankings;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.dornevik.eventapp.scorerun.R.layout.live_ranking_card_list_recycler_view_item, parent, false);
        return new ViewHolder(view);
    }

    // Highlights the row belonging to the followed registration.
    private void setTextColor(ViewHolder holder, int position)
    {
        LiveRankEntry item = mData.get(position);
        if (registration.ExternalId.equals(item.Registration.ExternalId))
        {
            holder.position.setTypeface(holder.position.getTypeface(), Typeface.BOLD);
            holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);
            holder.time.setTypeface(holder.time.getTypeface(), Typeface.BOLD);
            holder.gap.setTypeface(holder.gap.getTypeface(), Typeface.BOLD);

            holder.position.setTextColor(registration.getStyleColor());
            holder.name.setTextColor(registration.getStyleColor());
        } else {
            holder.position.setTypeface(holder.position.getTypeface(), Typeface.NORMAL);
            holder.name.setTypeface(holder.name.getTypeface(), Typeface.NORMAL);
            holder.time.setTypeface(holder.time.getTypeface(), Typeface.NORMAL);
            holder.gap.setTypeface(holder.gap.getTypeface(), Typeface.NORMAL);

            holder.position.setTextColor(holder.itemView.getResources().getColor(R.color.text_primary_dark));
            holder.name.setTextColor(holder.itemView.getResources().getColor(R.color.text_primary_dark));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        LiveRankEntry item = mData.get(position);
        holder.position.setText(String.valueOf(item.Rank));
        holder.name.setText(item.Registration.DisplayName);
        holder.time.setText(RunDataFormatter.secondesToDisplay(item.TimeInS, true));

        // Splits the delta into whole minutes and remaining seconds. For example, a delta of 125
        // gives 2 minutes and 5 seconds. Because deltaSeconds is a double, the seconds print as
        // 5.0.
        double deltaSeconds = (long)(item.DeltaInS%60);
        long deltaMinutes = (long)(item.DeltaInS/60);
        holder.gap.setText(String.format("%s %s %s %s", deltaMinutes, EventApp.getApp().getString(com.sybelix.trainingplans.R.string.minutes_short), deltaSeconds, EventApp.getApp().getString(R.string.seconds_short)));

        // Runs on every bind, after the text is set, so a recycled row always gets its style set
        // or reset.
        setTextColor(holder, position);
    }

    @Override
    public int getItemCount()
    {
        // Handles a null list passed to the constructor.
        if (mData == null) return 0;
        return mData.size();
    }

    public interface LiveRankingRecyclerViewClickListener
    {
        void onClick(Registration registration);
    }
}
