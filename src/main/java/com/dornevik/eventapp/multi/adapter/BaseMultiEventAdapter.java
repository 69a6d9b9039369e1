/*
 * Shared RecyclerView adapter for lists of event configurations that supports text filtering and
 * sorting; subclasses supply the row layout and fill the row views. It keeps the list it was given
 * as the unfiltered source and shows a separate working copy. A tap on a row hands the row's bound
 * event to the listener.
 */
package com.dornevik.eventapp.multi.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.customizations.boston.BostonMultiEventChanges;
import com.dornevik.eventapp.scorerun.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseMultiEventAdapter extends RecyclerView.Adapter<BaseMultiEventAdapter.MultiEventViewHolder> {

    public interface MultiEventAdapterListener {
        void onEventSelected(EventConfigurationModel modelEvent);
    }

    /**
     * One formatter shared by all subclasses: two-digit day, full month name in the default
     * locale, four-digit year.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

    private List<EventConfigurationModel> mData;
    private List<EventConfigurationModel> mOriginalData;

    private MultiEventAdapterListener mListener;

    /**
     * The passed list is kept by reference as the filter source, while mData starts as a copy, so
     * filtering and sorting never reorder or shrink the source.
     */
    public BaseMultiEventAdapter(List<EventConfigurationModel> mData, MultiEventAdapterListener listener) {
        this.mOriginalData = mData;
        this.mData = new ArrayList<>(mData);

        mListener = listener;
    }

    private EventConfigurationModel getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(MultiEventViewHolder holder, int position) {
        holder.bindItem(position);

        // Only promoted rows get the extra background treatment for their date-and-location text.
        if (this instanceof PromotedEventAdapter) {
            new BostonMultiEventChanges().setMultiAdapterTextBackgroundColor(holder.textViewDateAndLocation);
        }
    }

    /**
     * Rebuilds the shown list from the source on each call, so a null or empty query shows every
     * event and any earlier fixedSort order is lost. Matching is a case-insensitive substring test
     * on name or city: the query "RUN" keeps an event named "Night Run".
     */
    public void filter(String query) {
        mData.clear();

        if (query == null) {
            query = "";
        }
        query = query.toLowerCase();

        // Events without a name or city are always kept
        for (EventConfigurationModel evt : mOriginalData) {
            if (evt.Configuration.Name == null || evt.Configuration.City == null ||
                    evt.Configuration.Name.toLowerCase().contains(query) ||
                    evt.Configuration.City.toLowerCase().contains(query)) {
                mData.add(evt);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Sorts only the currently shown list; the next filter call restores source order.
     */
    public void fixedSort(Comparator<EventConfigurationModel> comparator) {
        Collections.sort(mData, comparator);
        notifyDataSetChanged();
    }

    public class MultiEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final CardView parentCardView;
        public final ImageView imageViewLogo;
        public final TextView textViewDateAndLocation;

        protected EventConfigurationModel mItem;

        public MultiEventViewHolder(View itemView) {
            super(itemView);

            parentCardView = itemView.findViewById(R.id.multi_event_cardview);
            imageViewLogo = itemView.findViewById(R.id.image_view_logo);
            textViewDateAndLocation = itemView.findViewById(R.id.text_view_date_and_location);

            itemView.setOnClickListener(this);
        }

        /**
         * Subclasses call this first so that mItem holds the row's event before they read it;
         * onClick reports whichever event was bound last.
         */
        public void bindItem(int position) {
            mItem = getItem(position);
        }

        @Override
        public void onClick(View v) {
            mListener.onEventSelected(mItem);
        }
    }
}
