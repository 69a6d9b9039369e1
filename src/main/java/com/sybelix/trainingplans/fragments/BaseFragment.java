/*
 * Base for fragments that push their own action bar title and configuration to the hosting
 * BaseActivity each time they resume. These fragments reach the app's TrainingPlanConfigProvider
 * through the Application.
 */
package com.sybelix.trainingplans.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sybelix.trainingplans.activities.BaseActivity;
import nl.sybelix.common.interfaces.ActionBarFragmentListener;
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;

import nl.sybelix.common.interfaces.FragmentListener;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment
{
    protected ActionBarFragmentListener mActionBarFragmentListener;

    protected FragmentListener mFragmentListener;

    public TrainingPlanConfigProvider mAppConfig;

    abstract public String getActionBarTitle();
    abstract public int getActionBarConfig();

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The cast throws ClassCastException if the host is not a BaseActivity, so the null check
        // only covers a missing activity.
        BaseActivity listener = (BaseActivity) getActivity();
        if (listener != null)
        {
            // The same activity serves as both listeners, which requires BaseActivity to implement
            // ActionBarFragmentListener and FragmentListener.
            mActionBarFragmentListener = listener;
            mFragmentListener = listener;
            // Requires the Application class to implement TrainingPlanConfigProvider.
            mAppConfig = (TrainingPlanConfigProvider) this.getActivity().getApplication();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Null only when onAttach found no activity; in that case the action bar is left unchanged
        // and an error is logged.
        if (mActionBarFragmentListener != null)
        {
            mActionBarFragmentListener.setTitle(getActionBarTitle());
            mActionBarFragmentListener.setActionBarConfig(getActionBarConfig());
        }
        else
        {
            Timber.e("BaseFragment should be used with Activity that implements ActionBarFragmentListener");
        }
    }

    /**
     * Fragment.requireView() of later fragment libraries, which support-fragment 28 lacks: the
     * fragment's view, or an IllegalStateException when it has none.
     */
    public View requireView()
    {
        View view = getView();
        if (view == null)
        {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
