/*
 * Feeds a ViewPager with one page per EventMediaSummary, each page an inflated layout whose
 * ImageView Glide fills from LinkUrl. Every page's view doubles as the page key: instantiateItem
 * adds the view to the container and returns it, isViewFromObject compares by identity, and
 * destroyItem removes that same view. A progress bar on the page is hidden once Glide delivers the
 * image.
 */
package com.dornevik.eventapp.selfies;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dornevik.eventapp.api.models.selfie.EventMediaModel;

import nl.sybelix.common.util.ScreenUtil;

public class SelfiePagerAdapter extends PagerAdapter {

    private final EventMediaModel.EventMediaSummary[] mDataSource;

    public SelfiePagerAdapter(EventMediaModel.EventMediaSummary[] dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view returned by instantiateItem, so the cast only holds while the item
        // layout's root is a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getCount() {
        // A null array yields zero pages, so instantiateItem never indexes into it.
        return mDataSource != null ? mDataSource.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(com.dornevik.eventapp.scorerun.R.layout.selfie_pager_image_slider_item, container, false);
        ImageView photoImageView = (ImageView) itemView.findViewById(com.dornevik.eventapp.scorerun.R.id.image_view);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(nl.sybelix.common.R.id.progress_bar);

        int screenWidth = ScreenUtil.getScreenSize(container.getContext()).x;
        // Portrait 3:4 box from the screen width; multiplying before dividing limits integer
        // truncation, e.g. 1080 gives 4320 / 3 = 1440 and 1081 gives 4324 / 3 = 1441.
        int screenHeight = screenWidth * 4 / 3;

        // centerCrop fills the whole box and trims overflow; override makes Glide decode at that
        // size instead of the view's measured size.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(screenWidth, screenHeight);

        Glide.with(itemView.getContext())
                .load(mDataSource[position].LinkUrl)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves Glide's default failure handling in place; the
                        // progress bar stays visible because only onResourceReady hides it.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // findViewById returns null if the layout has no progress_bar id.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // False lets Glide still set the drawable on the ImageView.
                        return false;
                    }
                })
                .into(photoImageView);

        itemView.setTag(position);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because the key object and the page view are the same instance.
        return view == object;
    }
}
