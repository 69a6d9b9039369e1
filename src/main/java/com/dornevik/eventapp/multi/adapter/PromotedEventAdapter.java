/*
 * Adapter for promoted events shown as tall rows with a logo and a background image. Each row also
 * has a label of place or name and date, which is hidden for undated events. Its LayoutManager
 * lays rows out vertically with scrolling turned off. The base adapter also applies a text
 * background to the label, for this adapter's rows only.
 */
package com.dornevik.eventapp.multi.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.customizations.boston.Boston;
import com.dornevik.eventapp.scorerun.R;

import java.util.List;

import nl.sybelix.common.converters.DpConverter;

import org.joda.time.DateTime;

public class PromotedEventAdapter extends BaseMultiEventAdapter {

    private Integer bgWidth;

    public PromotedEventAdapter(List<EventConfigurationModel> data, MultiEventAdapterListener listener) {
        super(data, listener);
    }

    @Override
    public MultiEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Measured once, when the first row is created: the smaller screen dimension in pixels, so
        // it does not depend on orientation.
        if (bgWidth == null) {
            bgWidth = Math.min(
                    parent.getContext().getResources().getDisplayMetrics().widthPixels,
                    parent.getContext().getResources().getDisplayMetrics().heightPixels);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multi_event_top, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends MultiEventViewHolder {

        public final ImageView imageViewBg;

        public ViewHolder(View view) {
            super(view);

            imageViewBg = view.findViewById(R.id.image_view_bg);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);

            // Every row and its logo are forced to 130dp, converted to pixels, whatever the layout
            // file says.
            int height = DpConverter.dpToPx(130);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);

            layoutParams = imageViewLogo.getLayoutParams();
            layoutParams.height = height;
            imageViewLogo.setLayoutParams(layoutParams);

            // The logo comes from MenuPhotoUrl and the background from TopPhotoUrl; Glide loads
            // both asynchronously into the recycled views.
            Glide.with(itemView.getContext()).load(mItem.Configuration.MenuPhotoUrl).into(imageViewLogo);
            Glide.with(itemView.getContext()).load(mItem.Configuration.TopPhotoUrl).into(imageViewBg);

            // Built before the null check; Joda treats a null instant as the current time, so only
            // the explicit null test hides rows that have no date.
            DateTime date = new DateTime(mItem.Configuration.EventDateUtc);

            // Year 2099 marks an event without a known date, as does a missing date
            if(mItem.Configuration.EventDateUtc == null || date.getYear() == 2099) {
                textViewDateAndLocation.setVisibility(View.GONE);
            }
            else {
                textViewDateAndLocation.setVisibility(View.VISIBLE);
                // The label pairs the date with the event name when Boston.INSTANCE.isBoston()
                // holds and with the city otherwise, with the date last in both cases.
                if (Boston.INSTANCE.isBoston()) {
                    textViewDateAndLocation.setText(String.format("%s, %s", mItem.Configuration.Name, sdf.format(mItem.Configuration.EventDateUtc)));
                } else {
                    textViewDateAndLocation.setText(String.format("%s, %s", mItem.Configuration.City, sdf.format(mItem.Configuration.EventDateUtc)));
                }
            }
        }
    }

    public static class LayoutManager extends LinearLayoutManager {
        public LayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

        /**
         * Returning false keeps the list from scrolling on its own.
         */
        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public void setMeasuredDimension(int widthSpec, int heightSpec) {
            super.setMeasuredDimension(widthSpec, heightSpec);
        }
    }
}
