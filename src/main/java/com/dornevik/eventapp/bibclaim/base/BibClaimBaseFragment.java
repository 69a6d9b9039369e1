/*
 * Base for the bib-claim wizard steps. It holds the toolbar and the title that BaseFragment's
 * getters report, plus the wizard activity, which onAttach captures as the listener. Subclasses
 * call setStep and setToolbar while creating their view.
 */
package com.dornevik.eventapp.bibclaim.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

import com.dornevik.eventapp.bibclaim.BibClaimListener;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.StringFormatter;

public abstract class BibClaimBaseFragment extends BaseFragment {
    private Toolbar mToolbar;
    protected BibClaimListener mRaceOnboardingListener;
    private String mTitle;

    @Override
    public Toolbar getToolbar() {
        return this.mToolbar;
    }

    @Override
    public int getActionBarConfig() {
        return 0;
    }

    @Override
    public String getActionBarTitle() {
        return mTitle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // If the activity does not implement BibClaimListener, the field stays null, and setStep
        // dereferences it.
        if (activity != null && activity instanceof BibClaimListener) {
            mRaceOnboardingListener = (BibClaimListener) activity;
        }
    }

    public void setStep(int step) {
        // Fills the template with x as the step and y as the total. For example, step 3 with
        // social shares enabled gives x=3 and y=3; with shares disabled, y is 2.
        this.mTitle = StringFormatter.fromResource(getContext(), R.string.race_onboarding_title_step_template).with("x", step).with("y", (this.mRaceOnboardingListener.getSocialSharesEnabled() == true ? "3" : "2")).format();
    }

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }
}
