/*
 * Shows Registration search results in a RecyclerView, each row filled from the registration's
 * display name and description. setParticipants replaces the whole list and notifies the view. A
 * row click is passed to the SearchListClickListener as that row's layout position, which the
 * caller can turn back into a registration through getItem.
 */
package com.dornevik.eventapp.livetracking.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.scorerun.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipantSearchListAdapter extends RecyclerView.Adapter<ParticipantSearchListAdapter.SearchViewHolder>
{
    /**
     * Optional: when it is null, row clicks are ignored.
     */
    private final SearchListClickListener listener;

    public interface SearchListClickListener
    {
        /**
         * Receives the row's layout position, which is an index into the current participant list
         * and not a registration id.
         */
        public abstract void onItemClick(int position);
    }

    @NonNull
    private List<Registration> mParticipants = new ArrayList<>();

    public ParticipantSearchListAdapter(List<Registration> participants, SearchListClickListener listener)
    {
        super();
        this.mParticipants = participants;
        this.listener = listener;
    }

    /**
     * This only puts in a new empty list; unlike setParticipants, it sends no change notification.
     */
    public void clear()
    {
        this.mParticipants = new ArrayList<>();
    }

    @Nullable
    public Registration getItem(int position)
    {
        // Returns null only for an empty list; on a non-empty list, a position out of range still
        // throws from List.get.
        if (this.mParticipants.isEmpty())
            return null;
        return this.mParticipants.get(position);
    }

    @Override
    public int getItemCount()
    {
        return this.mParticipants.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it belongs to the row slot rather than to the registration.
        return position;
    }

    public List<Registration> getParticipants() { return mParticipants; }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position)
    {
        Registration searchItem = this.mParticipants.get(position);
        // A null entry is accepted, but its row keeps whatever text the recycled holder last
        // showed.
        if (searchItem != null)
        {
            holder.racerName.setText(searchItem.DisplayName);
            holder.racerDescription.setText(searchItem.Description);
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.live_tracking_search_row, parent, false);
        return new SearchViewHolder(view);
    }

    public void setParticipants(List<Registration> searchResults)
    {
        this.mParticipants = searchResults;
        // Full refresh: every visible row is bound again.
        notifyDataSetChanged();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView racerName;
        private final TextView racerDescription;

        public SearchViewHolder(View itemView)
        {
            super(itemView);
            this.racerName = itemView.findViewById(R.id.start_participant_search_name);
            this.racerDescription = itemView.findViewById(R.id.start_participant_search_description);
            itemView.setOnClickListener((view) ->
            {
                if (listener != null)
                {
                    listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }
}
