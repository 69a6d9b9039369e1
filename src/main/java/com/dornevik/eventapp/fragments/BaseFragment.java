/*
 * Base for screens hosted in a BaseActivity. On attach it stores the host as action-bar and
 * fragment listener, and also as menu listener when the host implements MenuListener; on detach it
 * clears them. On every resume it installs the subclass's toolbar, sets its top margin for a
 * translucent status bar, and passes the subclass's title and action-bar config to the host.
 * Subclasses supply these through the three abstract getters. A null toolbar skips the toolbar
 * steps, but the title and config are still set.
 */
package com.dornevik.eventapp.fragments;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.interfaces.MenuListener;
import com.dornevik.eventapp.util.ToolbarUtil;

import nl.sybelix.common.interfaces.ActionBarFragmentListener;
import nl.sybelix.common.interfaces.FragmentListener;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment {
    protected ActionBarFragmentListener mActionBarFragmentListener;
    protected FragmentListener mFragmentListener;

    protected MenuListener mMenuListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a BaseActivity; with any other activity this cast throws.
        BaseActivity ba = (BaseActivity)getActivity();
        if (ba != null) {
            mActionBarFragmentListener = ba;
            mFragmentListener = ba;
        }

        if (ba != null) {
            // Checked against the runtime class, so a host that does not implement MenuListener
            // leaves mMenuListener null.
            if (MenuListener.class.isAssignableFrom(ba.getClass())) {
                mMenuListener = (MenuListener)ba;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        mActionBarFragmentListener = null;
        mFragmentListener = null;
        mMenuListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Actionbar
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.setSupportActionBar(toolbar);

            // Add status-bar height for collapsing or linear toolbars (after settings correct layout params).
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            // Only these two layout-param types are given a top margin here. With a translucent
            // status bar the toolbar moves down by the status-bar height; otherwise the margin is
            // reset to 0.
            if (layoutParams instanceof CollapsingToolbarLayout.LayoutParams) {
                ((CollapsingToolbarLayout.LayoutParams)layoutParams).topMargin = (activity.translucentStatusBar) ? ToolbarUtil.getStatusBarHeight(getContext()) : 0;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).topMargin = (activity.translucentStatusBar) ? ToolbarUtil.getStatusBarHeight(getContext()) : 0;
            } else {
                Timber.e("Unknown layouts params found for Toolbar! What's going on?");
            }
        }

        // Title
        mActionBarFragmentListener.setTitle(getActionBarTitle());

        // Icon
        mActionBarFragmentListener.setActionBarConfig(getActionBarConfig());
    }

    /**
     * Read on every resume, so a changed title is picked up the next time the fragment resumes.
     */
    public abstract String getActionBarTitle();

    /**
     * Passed unchanged to the host's setActionBarConfig on each resume.
     */
    public abstract int getActionBarConfig();

    public abstract Toolbar getToolbar();

    /**
     * True means the back press was consumed; by default nothing is consumed.
     */
    public boolean backPressHandled() {
        return false;
    }

    /**
     * Fragment.requireView() of later fragment libraries, which support-fragment 28 lacks.
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    protected void setTranslucentStatusBar(boolean translucent) {
        // If main-activity then fix navigation menu.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).adjustNagivationMenuHeaderForStatusBar(translucent);
        }
        // BaseActivity.setTranslucentStatusFlag(..) applies layout chanes to the current toolbar.
        // Do not need to do anything for that after calling setTranslucentStatusFlag(..).
        BaseActivity host = (BaseActivity) getActivity();
        // getActivity() is null when the fragment is not attached, so the host is checked here.
        // The MainActivity test above needs no check, since instanceof is false for null.
        if (host != null) {
            host.setTranslucentStatusFlag(translucent);
        }
    }
}
