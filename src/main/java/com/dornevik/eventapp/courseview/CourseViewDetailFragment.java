/*
 * Shows one course-map point of interest in a fragment that takes its toolbar from its own layout.
 * newInstance stores the point straight in the instance, and onCreateView then fills the views
 * from it: the image through Glide, the name with the point's icon to its left, and the
 * description. Without a point, the title is empty and the views keep what the layout gives them.
 */
package com.dornevik.eventapp.courseview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.scorerun.R;

/**
 * A point of interest of the course map: its image, icon, name and description. The point is
 * held in a field, as it cannot go into the arguments.
 */
public class CourseViewDetailFragment extends BaseFragment {
    private EventRacesModel.PointOfInterestSummary mPoi;
    private Toolbar mToolbar;

    public static Fragment newInstance(EventRacesModel.PointOfInterestSummary pointOfInterestSummary) {
        CourseViewDetailFragment fragment = new CourseViewDetailFragment();
        // A fragment rebuilt by the system without this call has a null point, which the null
        // checks below cover.
        fragment.mPoi = pointOfInterestSummary;
        return fragment;
    }

    @Override
    public String getActionBarTitle() {
        return mPoi != null ? mPoi.Name : "";
    }

    @Override
    public int getActionBarConfig() {
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_view_detail_fragment, container, false);
        // getToolbar returns this, so it is null until the view has been inflated.
        mToolbar = view.findViewById(R.id.shared_toolbar);

        if (mPoi != null) {
            Glide.with(this).load(mPoi.ImageUrl).into((ImageView) view.findViewById(R.id.course_view_detail_image));
            TextView name = view.findViewById(R.id.course_view_detail_name);
            name.setText(mPoi.Name);
            // The icon is drawn left of the name at its own size, and the zeros leave the other
            // sides empty.
            name.setCompoundDrawablesWithIntrinsicBounds(mPoi.getIconId(), 0, 0, 0);
            ((TextView) view.findViewById(R.id.course_view_detail_description)).setText(mPoi.Description);
        }
        return view;
    }
}
