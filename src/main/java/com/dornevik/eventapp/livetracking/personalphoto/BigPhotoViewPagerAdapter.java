/*
 * Feeds a ViewPager with one zoomable page per photo in a ParticipantPhotoResponse, plus small
 * thumbnail views for tabs. Each page loads its image with Glide, showing the thumbnail and a
 * notice when the response is Locked, the thumbnail and an error text when no full-size URL
 * exists, and the full photo otherwise. A tap on a photo reports its position to the listener.
 * setData swaps the response, and because every page reports POSITION_NONE the pager rebuilds all
 * pages on each swap.
 */
package com.dornevik.eventapp.livetracking.personalphoto;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhoto;
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse;
import com.dornevik.eventapp.livetracking.models.photovideo.PhotoVideoAvailability;
import com.dornevik.eventapp.livetracking.personalphoto.photoview.PhotoView;
import com.dornevik.eventapp.livetracking.personalphoto.photoview.PhotoViewAttacher;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.converters.DpConverter;
import nl.sybelix.common.util.StringUtil;

public class BigPhotoViewPagerAdapter extends PagerAdapter {

    /**
     * Receives the index of the page whose photo was tapped.
     */
    public interface BigPhotoListener {
        void onClick(int index);
    }

    private final BigPhotoListener listener;

    /**
     * Replaced by setData; may be null, which getCount treats as no pages.
     */
    private ParticipantPhotoResponse photoModel;

    public BigPhotoViewPagerAdapter(BigPhotoListener listener, ParticipantPhotoResponse photoModel) {
        this.photoModel = photoModel;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photoModel != null && photoModel.Photos != null ? photoModel.Photos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone, so notifyDataSetChanged in setData destroys and
        // re-creates each page instead of keeping views bound to the old response.
        return POSITION_NONE;
    }

    /**
     * Returns the full-size URL of the photo at position, falls back to its thumbnail URL, and
     * returns null when neither is set, when there is no response, or when the photo list is
     * empty.
     */
    public String getUrl(int position) {
        if (photoModel == null) {
            return null;
        }

        if (photoModel.Photos.isEmpty()) {
            return null;
        }

        if (StringUtil.isNotNullOrEmpty(photoModel.Photos.get(position).PhotoUrl)) {
            return photoModel.Photos.get(position).PhotoUrl;
        } else if (StringUtil.isNotNullOrEmpty(photoModel.Photos.get(position).ThumbnailUrl)) {
            return photoModel.Photos.get(position).ThumbnailUrl;
        }

        return null;
    }

    public void setData(ParticipantPhotoResponse photoResponse) {
        photoModel = photoResponse;
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (photoModel != null && !photoModel.Photos.isEmpty()) {
            return photoModel.Photos.get(position).DeviceName;
        }

        return null;
    }

    public View getTabView(int position) {
        // Builds the thumbnail for the tab at position, center-cropped into a 60 dp box; the view
        // is inflated with no parent, so its layout params are set here.
        ImageView imageView = (ImageView) LayoutInflater.from(EventApp.getApp().getContext()).inflate(R.layout.timing_card_photo_video_image_view, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(DpConverter.dpToPx(60));

        Glide.with(EventApp.getApp().getContext())
                .load(photoModel.Photos.get(position).ThumbnailUrl)
                .apply(options)
                .into(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the layout view itself, since instantiateItem returns it and
        // isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.live_tracking_photo_video_detail_item, null);
        PhotoView photoView = layout.findViewById(R.id.photo_video_photoview);
        // Only taps on the photo itself are reported; taps outside it do nothing.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }

            @Override
            public void onOutsidePhotoTap() {
            }
        });


        ParticipantPhoto participantPhoto = photoModel.Photos.get(position);


        // A locked response hides any error and shows the in-app notice over the thumbnail; this
        // check comes first, so locked photos never load PhotoUrl even when it is set.
        if (photoModel.AvailabilityStatus == PhotoVideoAvailability.Locked) {
            showError(layout, false, null);
            layout.findViewById(R.id.photoActivityInAppText).setVisibility(View.VISIBLE);
            loadPhoto(photoView, participantPhoto.ThumbnailUrl);
        } else if (StringUtil.isNullOrEmpty(participantPhoto.PhotoUrl)) {
            layout.findViewById(R.id.photoActivityInAppText).setVisibility(View.GONE);
            showError(layout, true, photoView.getContext().getString(R.string.photo_video_cant_display_image));
            loadPhoto(photoView, participantPhoto.ThumbnailUrl);
        } else if (StringUtil.isNotNullOrEmpty(participantPhoto.PhotoUrl)) {
            layout.findViewById(R.id.photoActivityInAppText).setVisibility(View.GONE);
            loadPhoto(photoView, participantPhoto.PhotoUrl);
            showError(layout, false, null);
        }


        // The page is added at full size and returned as its own key, matching isViewFromObject.
        container.addView(layout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        return layout;
    }

    private void loadPhoto(ImageView img, String url) {
        Glide.with(img.getContext())
                .load(url)
                .into(img);
    }

    private void showError(View view, boolean show, String message) {
        // The text is set whether or not it is shown; callers that hide it pass null.
        TextView textView = view.findViewById(R.id.photo_video_error_text);

        textView.setVisibility(show ? View.VISIBLE : View.GONE);

        textView.setText(message);
    }
}
