package com.dornevik.eventapp.multi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.scorerun.R;

import java.util.List;

/**
 * Bottom list rows that show the event name and a "date, city" line.
 */
public class BottomMultiEventAdapter extends BaseMultiEventAdapter {

    public BottomMultiEventAdapter(List<EventConfigurationModel> data, MultiEventAdapterListener listener) {
        super(data, listener);
    }

    @Override
    public MultiEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multi_event_bottom, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends MultiEventViewHolder {

        public final TextView textViewName;

        public ViewHolder(View view) {
            super(view);

            textViewName = view.findViewById(R.id.text_view_name);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);

            textViewName.setText(mItem.Configuration.Name);
            // Formatted as "<dd MMMM yyyy>, <city>" with the shared formatter. The date comes
            // first here, while the promoted rows put it last. An event without a date shows its
            // city alone.
            textViewDateAndLocation.setText(mItem.Configuration.EventDateUtc == null ? mItem.Configuration.City : String.format("%s, %s", sdf.format(mItem.Configuration.EventDateUtc), mItem.Configuration.City));
        }
    }
}
