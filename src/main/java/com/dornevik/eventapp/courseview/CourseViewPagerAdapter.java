/*
 * Supplies point-of-interest pages to a ViewPager in one of two forms chosen at construction. One
 * form is full cards with name, description and a click callback to the listener. The other is
 * compact strip items sized from the screen width, with a circular image and a dotted connector.
 * Each page is a freshly inflated view that also serves as its page key, and getIndexOfItem maps a
 * POI id back to its page for scrolling.
 */
package com.dornevik.eventapp.courseview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.scorerun.R;

import java.util.HashMap;
import java.util.List;

import nl.sybelix.common.converters.DpConverter;
import nl.sybelix.common.glide.CircleTransform;
import nl.sybelix.common.util.ScreenUtil;
import nl.sybelix.common.util.StringUtil;

public class CourseViewPagerAdapter extends PagerAdapter {
    /**
     * Maps each live strip view to its position; filled only for strip items and emptied as pages
     * are destroyed.
     */
    public HashMap<View, Integer> smallViewIds = new HashMap<>();
    /**
     * Holds the caller's list as given, so two adapters built from one list share it.
     */
    private List<EventRacesModel.PointOfInterestSummary> mData;
    private final Context mContext;
    private final boolean mIsSmallView;
    private CourseViewFragmentListener mListener;

    public interface CourseViewFragmentListener {
        void pagerViewClicked(View view);
    }

    /**
     * isSmallView true builds compact strip items; false builds full cards with a click handler.
     */
    public CourseViewPagerAdapter(Context context, CourseViewFragmentListener listener, List<EventRacesModel.PointOfInterestSummary> formList, boolean isSmallView) {
        mData = formList;
        mContext = context;
        mIsSmallView = isSmallView;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        EventRacesModel.PointOfInterestSummary data = mData.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so its size comes from the layout params set
        // below and from the pager.
        View view = inflater.inflate(mIsSmallView ? R.layout.course_view_horizontal_list_item : R.layout.course_view_single_item, null);

        if (!mIsSmallView) {
            LinearLayout linearLayout = view.findViewById(R.id.course_view_single_item_more);
            linearLayout.setVisibility(View.VISIBLE);

            // The clicked card view goes to the listener, which takes the POI from the pager's
            // current item.
            view.setOnClickListener(v -> mListener.pagerViewClicked(v));
            TextView poiTitle = view.findViewById(R.id.poiTitle);
            TextView poiSummary = view.findViewById(R.id.poiSummary);
            poiTitle.setText(data.Name);
            poiSummary.setText(data.Description);
        } else {
            TypedValue viewTypedValue = new TypedValue();
            mContext.getResources().getValue(com.sybelix.trainingplans.R.dimen.courseview_smallviewpager_margin, viewTypedValue, true);
            float scaleValue = viewTypedValue.getFloat();
            // Item width uses the same screen-width divisor as the fragment's negative page
            // margin; e.g. 1080 px and 5.0 give 216 px, with 108 px of padding on each side.
            int viewWidth = (int) (ScreenUtil.getScreenSize(mContext).x / scaleValue);

            FrameLayout courseView = view.findViewById(R.id.course_view_small_viewpager_item_container);
            courseView.setLayoutParams(new FrameLayout.LayoutParams(
                    viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = viewWidth / 2;
            courseView.setPadding(padding, 0, padding, 0);

            //Set image in small view.
            ImageView poiImageView = view.findViewById(R.id.poiImage);

            // Images are tried in order: the POI image URL, then its marker icon URL, both cropped
            // to a circle, then a bundled icon resource with the background cleared.
            if (StringUtil.isNotNullOrEmpty(data.ImageUrl)) {
                Glide.with(mContext).load(Uri.parse(data.ImageUrl)).apply(RequestOptions.bitmapTransform(new CircleTransform(mContext))).into(poiImageView);
            } else if (StringUtil.isNotNullOrEmpty(data.MarkerIconUrl)) {
                Glide.with(mContext).load(Uri.parse(data.MarkerIconUrl)).apply(RequestOptions.bitmapTransform(new CircleTransform(mContext))).into(poiImageView);
            } else {
                poiImageView.setBackgroundDrawable(null);
                Glide.with(mContext).load(data.getIconId()).into(poiImageView);
            }

            smallViewIds.put(view, position);
            View dottedView = view.findViewById(R.id.course_view_horizontal_list_item_dotted_line);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) dottedView.getLayoutParams();
            // The first and last items get an extra 35 dp at the outer end of their dotted line,
            // and a single item gets both; each call inflates a new view, so these margins never
            // carry over to other positions.
            if (position == 0) {
                marginLayoutParams.leftMargin = DpConverter.dpToPx(35);
            }
            if (position == mData.size() - 1) {
                marginLayoutParams.rightMargin = DpConverter.dpToPx(35);
            }
            dottedView.setLayoutParams(marginLayoutParams);
        }
        collection.addView(view, 0);

        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // For card views this removal finds nothing, since only strip views are stored.
        smallViewIds.remove(object);
    }


    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public EventRacesModel.PointOfInterestSummary getCurrentItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, which means any
        // position when the list is empty.
        return mData.get(position);
    }

    public int getIndexOfItem(int id) {
        // Linear search by id that returns the first match, or 0 when there is none, so an unknown
        // id scrolls to the first page.
        for (EventRacesModel.PointOfInterestSummary poi : mData) {
            if (poi.Id == id) {
                return mData.indexOf(poi);
            }
        }
        return 0;
    }
}
