/*
 * Builds a horizontally scrolling row of overlay thumbnails from media summaries and tracks which
 * one is highlighted. setupImageSlider must run first: it finds the inner image_slider layout,
 * inflates one item per summary, loads each preview with Glide and routes taps to
 * onClickOverlayImage. Every selection goes through setSelected, which unhighlights the previous
 * item before highlighting the new one. Only taps notify the listener.
 */
package com.dornevik.eventapp.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.api.models.selfie.EventMediaModel;
import com.dornevik.eventapp.scorerun.R;

/**
 * Custom view used to select an overlay/background
 */
public class MmtImageSlider extends HorizontalScrollView {

    private OnSelectOverlayImageListener mListener;

    /**
     * Child index of the highlighted item, or -1 before the first successful selection.
     */
    private int mSelectedOverlayIndex = -1;

    /**
     * Inner row that holds the thumbnail items, found in setupImageSlider; child index i belongs
     * to overlays[i].
     */
    private LinearLayout mImageSlider;

    public interface OnSelectOverlayImageListener {
        void onSelectImageListener(int index);
    }

    public MmtImageSlider(Context context) {
        super(context);

    }

    public MmtImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

    }



    /**
     * An index with no child, whether negative or past the last item, is ignored and the current
     * selection stays. Selecting the current index again unhighlights it and then highlights it
     * once more.
     */
    private void setSelected(int index) {
        if(mImageSlider == null)
            return;

        View item = mImageSlider.getChildAt(index);
        if(item == null)
            return;
        ImageView image = (ImageView) item.findViewById(R.id.image_view);
        View background = item.findViewById(R.id.item_view_bg);

        if (mSelectedOverlayIndex > -1) {
            setUnselected(mSelectedOverlayIndex);
        }

        mSelectedOverlayIndex = index;

        LinearLayout.LayoutParams ll =  (LinearLayout.LayoutParams) image.getLayoutParams();
        // The selected item gets a 3 px margin and the dark brand background, against 1 px and
        // grey for unselected items, so it stands out in the row.
        ll.setMargins(3, 3, 3, 3);


        background.setBackgroundColor(getResources().getColor(R.color.brand_background_dark));
        image.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.app_black));

    }

    /**
     * This is only reached with an index that setSelected already accepted, so mImageSlider is set
     * by then.
     */
    private void setUnselected(int index) {
        View item = mImageSlider.getChildAt(index);
        if(item == null)
            return;
        ImageView image = (ImageView) item.findViewById(R.id.image_view);
        View background = item.findViewById(R.id.item_view_bg);

        LinearLayout.LayoutParams ll =  (LinearLayout.LayoutParams) image.getLayoutParams();
        ll.setMargins(1, 1, 1, 1);


        background.setBackgroundColor(getContext().getResources().getColor(nl.jalnedex.core.R.color.sportHiveGrey));
        image.setBackgroundColor(getContext().getResources().getColor(nl.sybelix.common.R.color.app_black));
    }


    public int getSelectedOverlayIndex() {
        return mSelectedOverlayIndex;
    }


    // Event called when clicking in scroll view; notifies the listener
    public void onClickOverlayImage(int index) {
        setSelected(index);
        if (mListener != null) {
            mListener.onSelectImageListener(index);
        }
    }

    // Selects without notifying the listener
    public void onOverlaySelected(int index) {
        setSelected(index);
    }

    public void setupImageSlider(OnSelectOverlayImageListener listener, EventMediaModel.EventMediaSummary[] overlays, int selectedIndex) {
        mListener = listener;

        mImageSlider = (LinearLayout) findViewById(R.id.image_slider);

        if (overlays == null)
            return;

        for (int i = 0; i < overlays.length; i++) {
            EventMediaModel.EventMediaSummary item = overlays[i];

            View view = LayoutInflater.from(getContext()).inflate(R.layout.selfie_image_slider_item, null);
            // Items are inserted at position i, which keeps child index, overlay index and the
            // index later passed to the listener the same.
            mImageSlider.addView(view, i);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            Glide.with(getContext()).load(item.PreviewUrl).into(imageView);

            // The index is copied into a final local so that each click lambda captures its own
            // position.
            final int position = i;
            imageView.setOnClickListener(v -> MmtImageSlider.this.onClickOverlayImage(position));

        }
        // A selectedIndex of -1 means no preselection and falls back to item 0. A null overlays
        // array returns earlier, so nothing is selected in that case.
        int newIndex = selectedIndex != -1 ? selectedIndex : 0;
        setSelected(newIndex);
    }
}
