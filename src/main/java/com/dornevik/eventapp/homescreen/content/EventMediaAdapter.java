/*
 * Binds an EventMediaModel's item list to a RecyclerView grid. Each cell shows the item's title
 * and its preview image loaded with Glide. It also shows a video overlay when the adapter was
 * built for video. A click hands the item to the listener, which the fragments implement.
 */
package com.dornevik.eventapp.homescreen.content;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.api.models.EventMediaModel;
import com.dornevik.eventapp.scorerun.R;

/**
 * Adapter (from RecyclerView) to show a list of {@link EventMediaModel.EventMediaItem}s
 */
public class EventMediaAdapter extends RecyclerView.Adapter {
    public static class MediaViewHolder extends RecyclerView.ViewHolder {

        protected TextView textTitle;
        protected ImageView imagePreview;
        protected View view;
        protected View backgroundColorView;
        protected ImageView imageVideoButtonOverlay;
        /**
         * The views are looked up once per inflated cell and reused whenever the holder is
         * rebound.
         */
        public MediaViewHolder(View view) {
            super(view);
            this.view = view;
            textTitle = (TextView) view.findViewById(R.id.event_media_text);
            imagePreview = (ImageView)view.findViewById(R.id.event_media_photo);
            backgroundColorView = view.findViewById(R.id.event_media_background);
            imageVideoButtonOverlay = (ImageView)view.findViewById(R.id.event_media_video_overlay_image);
        }
    }

    /**
     * Constructor
     * @param eventMediaModel The model to build the list
     * @param isVideo Whether the model only contains video items (adds a video button overlay)
     * @param listener Click listener interface
     */
    public EventMediaAdapter(EventMediaModel eventMediaModel, boolean isVideo, EventMediaAdapterListener listener) {
        this.mEventMediaModel = eventMediaModel;
        this.mIsVideo = isVideo;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the model's Items list, so the model must not be null.
        return mEventMediaModel.Items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EventMediaModel.EventMediaItem item = mEventMediaModel.Items.get(position);
        final MediaViewHolder mediaViewHolder = (MediaViewHolder)holder;
        mediaViewHolder.textTitle.setText(item.Title);

        Glide.with(mediaViewHolder.view.getContext())
             .load(item.PreviewUrl)
             .into(mediaViewHolder.imagePreview);

        // Visibility is set in both directions because holders are recycled and would otherwise
        // keep an earlier state.
        mediaViewHolder.imageVideoButtonOverlay.setVisibility(mIsVideo ? View.VISIBLE: View.GONE);

        // Set on a view to get the full adapter-item as a callback object.
        mediaViewHolder.view.setOnClickListener(view -> {
            // The listener may be null; in that case clicks are ignored.
            if (listener != null)
                listener.onItemClicked(item);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.event_media_grid_item, parent, false);

        return new MediaViewHolder(v);
    }


    public interface EventMediaAdapterListener {
        void onItemClicked(EventMediaModel.EventMediaItem item);
    }

    private EventMediaModel mEventMediaModel;
    private final boolean mIsVideo;
    private final EventMediaAdapterListener listener;
}
