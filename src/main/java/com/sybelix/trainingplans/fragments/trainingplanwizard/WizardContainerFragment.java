/*
 * Runs a four-page plan wizard in a ViewPager: set goal, about you, preferences, and a last page
 * that shows and saves the schedule. Moving forward is gated by the current page's inputIsValid,
 * both for button and top-bar taps and for swipes. A swipe is checked once per drag in
 * onPageScrolled, and onPageSelected sends the pager back if the check failed. Each page change
 * updates the buttons and the top bar of progress bars, numbered circles, check marks and titles.
 * Reaching the last page submits the plan options, and the result goes to that page's callback.
 * Saving follows either the Save button's canStartTrainingPlan check or a PurchaseCompleteEvent,
 * which arrives only between onStart and onStop.
 */
package com.sybelix.trainingplans.fragments.trainingplanwizard;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.activities.TrainingPlanActivity;
import com.sybelix.trainingplans.api.TrainingServiceApi;
import com.sybelix.trainingplans.interfaces.PurchaseCompleteEvent;
import com.sybelix.trainingplans.interfaces.TrainingPlanHost;

import java.util.ArrayList;
import java.util.Arrays;

import nl.sybelix.common.DialogHelpers;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WizardContainerFragment extends WizardBaseFragment {
    private static final String TAG = "WizardContainerFragment";

    /**
     * Pages in pager order, so list index equals pager position. Filled by initViewPager from
     * onCreateView, so it is null until the view is created.
     */
    private ArrayList<WizardBaseFragment> mFragments;

    private ViewPager mViewPager;

    private Button mNextButton;
    private Button mPreviousButton;
    private Button mCreatePlanButton;
    private Button mSaveButton;

    private Drawable mWhiteCircle;
    private Drawable mGreyCircle;

    /**
     * Three bars join the four step circles. Bar i is full once a page after i is selected.
     */
    private ProgressBar[] mProgressBars = new ProgressBar[3];
    /**
     * Indexed by page position 0 to 3, like the title and check arrays below.
     */
    private TextView[] mCircleTextViews = new TextView[4];
    private TextView[] mTitleTextViews = new TextView[4];
    private ImageView[] mCheckViews = new ImageView[4];

    /**
     * Also the last entry of mFragments, and the receiver of the submitTrainingPlan result.
     */
    private WizardSaveTrainingPlanFragment mScheduleFragment;

    /**
     * Armed when a drag starts and cleared by the first forward scroll callback, so each drag
     * validates the current page only once.
     */
    private boolean mShouldValidate;

    /**
     * -1 means nothing is blocked. Otherwise it holds the position whose check failed, and a
     * selection past it is sent back there.
     */
    private int mBlockedPage = -1;


    /**
     * The container holds no input of its own. Pages are checked through checkPageValidation
     * instead.
     */
    @Override
    protected String validateInput() {
        return null;
    }

    /**
     * A page that is not both added and resumed counts as invalid, so navigation waits until the
     * page is fully up.
     */
    private boolean checkPageValidation(){
        int currentItem = mViewPager.getCurrentItem();
        Fragment fragment = mFragments.get(currentItem);
        return (fragment.isAdded() && fragment.isResumed() && ((WizardBaseFragment)fragment).inputIsValid());
    }


    /**
     * With four pages, position 2 shows Create Plan in place of Next and position 3 shows Save,
     * while position 0 hides Previous. Any other position shows Previous and Next.
     */
    private void handleButtonVisibility(int position){
        // Runs for every position, not only the last page.
        mScheduleFragment.showProgress(true);
        if (position == 0){
            mPreviousButton.setVisibility(View.INVISIBLE);
            mPreviousButton.setEnabled(false);
        } else if (position == mFragments.size() - 2){
            mPreviousButton.setEnabled(true);
            mPreviousButton.setVisibility(View.VISIBLE);

            mNextButton.setVisibility(View.INVISIBLE);
            mNextButton.setEnabled(false);
            mCreatePlanButton.setVisibility(View.VISIBLE);
            mCreatePlanButton.setEnabled(true);
            mSaveButton.setVisibility(View.GONE);
            // Returns early so the shared tail below cannot show Next again.
            return;
        } else if (position == (mFragments.size() - 1)){
            mPreviousButton.setEnabled(true);
            mPreviousButton.setVisibility(View.VISIBLE);

            mNextButton.setVisibility(View.INVISIBLE);
            mNextButton.setEnabled(false);
            mCreatePlanButton.setVisibility(View.INVISIBLE);
            mCreatePlanButton.setEnabled(false);
            mSaveButton.setVisibility(View.VISIBLE);
            return;
        } else {
            mPreviousButton.setEnabled(true);
            mPreviousButton.setVisibility(View.VISIBLE);
        }
        // Only positions 0 and the middle pages reach this tail.
        mNextButton.setVisibility(View.VISIBLE);
        mNextButton.setEnabled(true);
        mCreatePlanButton.setVisibility(View.INVISIBLE);
        mCreatePlanButton.setEnabled(false);
        mSaveButton.setVisibility(View.GONE);
    }

    /**
     * Example for position 2: bars 0 and 1 fill and bar 2 empties. Circles 0 and 1 become checks,
     * circles 2 and 3 read 3 and 4, circle 3 turns grey and circle 2 white, and only title 2 is
     * fully opaque.
     */
    private void handleTopBarChange(int newPagePosition){
        //Make all progress bars full up to current page
        int max = mProgressBars[0].getMax();
        // For position 3 this fills all three bars and the reset loop below runs zero times. That
        // is why a fourth bar is never needed.
        for (int i = 0; i < newPagePosition; i++){
            moveProgressBar(mProgressBars[i], max);
        }
        //Reset the progress bars from the current page onward
        for (int i = newPagePosition; i < mProgressBars.length; i++){
            moveProgressBar(mProgressBars[i], 0);
        }

        for (int i = 0; i < newPagePosition; i++){
            mCheckViews[i].setVisibility(View.VISIBLE);
            mCircleTextViews[i].setVisibility(View.GONE);
        }


        // The literal 4 matches the length of the circle, title and check arrays.
        for (int i = 0; i < 4; i++){
            mTitleTextViews[i].setAlpha(newPagePosition == i ? 1.0f : 0.5f);
        }

        for (int i = newPagePosition; i < 4; i++){
            //Show numbers for the current and later steps, later ones in grey
            mCircleTextViews[i].setText(Integer.toString(i + 1));
            mCircleTextViews[i].setVisibility(View.VISIBLE);
            mCheckViews[i].setVisibility(View.GONE);
            if (i > newPagePosition){
                mCircleTextViews[i].setBackgroundDrawable(mGreyCircle);
            }
        }
        // Set after the loop so the current circle ends up white, whatever it had before.
        mCircleTextViews[newPagePosition].setBackgroundDrawable(mWhiteCircle);

    }

    /**
     * Must run after mWhiteCircle and mGreyCircle are loaded, because it ends by drawing the
     * first-page state.
     */
    private void initTopBar(View v){
        mProgressBars[0] = (ProgressBar) v.findViewById(R.id.training_plan_wizard_progress1);
        mProgressBars[1] = (ProgressBar) v.findViewById(R.id.training_plan_wizard_progress2);
        mProgressBars[2] = (ProgressBar) v.findViewById(R.id.training_plan_wizard_progress3);


        mCircleTextViews[0] = (TextView) v.findViewById(R.id.training_plan_circle_value_1);
        mCircleTextViews[1] = (TextView) v.findViewById(R.id.training_plan_circle_value_2);
        mCircleTextViews[2] = (TextView) v.findViewById(R.id.training_plan_circle_value_3);
        mCircleTextViews[3] = (TextView) v.findViewById(R.id.training_plan_circle_value_4);

        mCheckViews[0] = (ImageView) v.findViewById(R.id.training_plan_check_1);
        mCheckViews[1] = (ImageView) v.findViewById(R.id.training_plan_check_2);
        mCheckViews[2] = (ImageView) v.findViewById(R.id.training_plan_check_3);
        mCheckViews[3] = (ImageView) v.findViewById(R.id.training_plan_check_4);

        // A tap jumps to the tapped circle's page. The index is found by matching the same view
        // instance in the array, and only the current page is checked, whichever index is tapped.
        for (TextView textView :
             mCircleTextViews) {
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Arrays.asList(mCircleTextViews).indexOf(v);
                    if (checkPageValidation()){
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
        }

        // Check marks replace circles on earlier pages, so they get the same jump behavior.
        for (ImageView imageView :
                mCheckViews) {
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Arrays.asList(mCheckViews).indexOf(v);
                    if (checkPageValidation()){
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
        }

        mTitleTextViews[0] = (TextView) v.findViewById(R.id.wizard_container_title_text1);
        mTitleTextViews[1] = (TextView) v.findViewById(R.id.wizard_container_title_text2);
        mTitleTextViews[2] = (TextView) v.findViewById(R.id.wizard_container_title_text3);
        mTitleTextViews[3] = (TextView) v.findViewById(R.id.wizard_container_title_text4);

        handleTopBarChange(0);
    }

    /**
     * mViewPager must already be assigned, because the page listener reads it.
     */
    private void initViewPager(ViewPager wizardPager){
        mFragments = new ArrayList<WizardBaseFragment>();
        mFragments.add(new WizardSetGoalFragment());
        mFragments.add(new WizardAboutYouFragment());
        mFragments.add(new WizardPreferencesFragment());
        mScheduleFragment = new WizardSaveTrainingPlanFragment();
        mFragments.add(mScheduleFragment);

        Bundle args = getArguments();
        boolean prefillUserData = false;
        if (args != null){
            // Missing arguments leave prefill off. newInstance always stores this key.
            prefillUserData = args.getBoolean("fillUserData", false);
        }
        if (prefillUserData) {
            for (WizardBaseFragment fragment : mFragments) {
                fragment.setPrefillUserData(true);
            }
        }
        // The adapter is given this same list, so pager positions and mFragments indexes stay in
        // step.
        WizardFragmentAdapter adapter = new WizardFragmentAdapter(getChildFragmentManager(), mFragments);
        wizardPager.setAdapter(adapter);

        wizardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback, so the keyboard is dismissed as soon as any swipe
                // moves.
                hideKeyboard();
                // A position equal to the current item with a positive offset means the pager is
                // moving toward the next page. A backward swipe reports current minus one, so it
                // is never validated. Example: dragging from page 1 toward 2 gives position 1 and
                // offset 0.3, so page 1 is checked.
                if (position ==  mViewPager.getCurrentItem() && positionOffset > 0 && mShouldValidate){
                    //We are animating the current fragment's view to the next one.
                    //Validate its input
                    Log.d(TAG, "validating...");
                    mShouldValidate = false;
                    if (!checkPageValidation()){
                        //Invalid input: send the pager back if it lands on a later page
                        mBlockedPage = position;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Example: page 1 failed, so mBlockedPage is 1. The swipe then selects 2, and
                // because 2 > 1 the pager is set back to 1 before the buttons or top bar change.
                if (mBlockedPage >= 0 && position > mBlockedPage){
                    // Copied and cleared before setCurrentItem, which can call onPageSelected
                    // again. The cleared block lets that call update the UI for the restored page.
                    int blockedPage = mBlockedPage;
                    mBlockedPage = -1;
                    mViewPager.setCurrentItem(blockedPage);
                    return;
                }
                // showTrainingPlanSchedule also updates the buttons and the top bar, and the two
                // calls below repeat that for position 3.
                if (position == 3){
                    //User moved to the schedule page
                    showTrainingPlanSchedule();
                }
                handleButtonVisibility(position);
                handleTopBarChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
               switch (state){
                   case ViewPager.SCROLL_STATE_DRAGGING:
                       // Only user drags arm validation. Programmatic moves from buttons and
                       // circles rely on the check done at the tap.
                       mShouldValidate = true;
                       break;
                   case ViewPager.SCROLL_STATE_SETTLING:
                       break;
                   case ViewPager.SCROLL_STATE_IDLE:
                      // Clearing on idle stops a stale block from redirecting a later, unrelated
                      // selection.
                      mBlockedPage = -1;
                      break;

               }
            }
        });
    }

    /**
     * 2 is HIDE_NOT_ALWAYS. This needs an
     * attached activity and view, which holds while the pager is scrolling.
     */
    private void hideKeyboard(){
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getView().getWindowToken(), 2);
    }

    /**
     * From API 11 the bar's progress property animates to the target over 750 ms and slows near
     * the end. Older devices jump straight to the value.
     */
    private void moveProgressBar(ProgressBar progressBar, int progressValue){
        if (Build.VERSION.SDK_INT >= 11){
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressValue);
            animation.setDuration(750);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progressBar.setProgress(progressValue);
        }
    }

    /**
     * The flag goes under the fillUserData key, which initViewPager reads to prefill every page.
     */
    public static WizardContainerFragment newInstance(boolean fillUserData){
        WizardContainerFragment wizardContainerFragment = new WizardContainerFragment();
        Bundle args = new Bundle();
        args.putBoolean("fillUserData", fillUserData);
        wizardContainerFragment.setArguments(args);
        return wizardContainerFragment;
    }

    private void saveTrainingPlan(){
        // Indeterminate and cancellable. Cancelling only dismisses the dialog, and the save
        // request keeps running.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.saving),
                getString(R.string.saving), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        // Sends the options collected by the wizard pages.
        TrainingServiceApi.save(mTrainingPlanModel.Options, new ApiCallback<TrainingPlanModel>() {
            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "onFailure: " + throwable.getMessage());
                progressDialog.dismiss();
                // The dialog can be cancelled, so the user may have left before the answer.
                if (!isAdded()) return;

                // The dialog's message is the network-error title string, used for both failure
                // paths of this request.
                DialogHelpers.showFoutMelding(getActivity(), getString(R.string.error),
                        getString(R.string.dialog_shared_network_error_title));

            }

            @Override
            public void onSuccess(TrainingPlanModel trainingPlanModel) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                // A rejected plan shows the server's Message instead of leaving the wizard.
                if (trainingPlanModel.IsOk){
                    ((TrainingPlanHost)getActivity()).clearBackStack();
                    Intent intent = new Intent(getActivity(), TrainingPlanActivity.class);
                    // NEW_TASK with CLEAR_TOP opens TrainingPlanActivity as the single entry, and
                    // finishing this activity removes the wizard.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    DialogHelpers.showFoutMelding(getActivity(), getString(R.string.error),
                            trainingPlanModel.Message);
                }


            }
        });
    }

    /**
     * Called when page 3 is selected, which includes a Create Plan tap because that button jumps
     * to 3.
     */
    private void showTrainingPlanSchedule(){
        //Submit the plan options to get the schedule and go to the schedule page
        mCreatePlanButton.setEnabled(false);
        // The schedule result goes to the schedule page's own callback, not to this class.
        TrainingServiceApi.submitTrainingPlan(mTrainingPlanModel.Options, mScheduleFragment.getCallback());

        setPage(3);
        handleButtonVisibility(3);
        handleTopBarChange(3);
    }


    /**
     * True means the back press was used to step one page back, with no validation. On the first
     * page it returns false so the caller handles the press.
     */
    public boolean onBackPressed(){
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizard_container_fragment, container, false);
        Resources resources = getResources();
        // Loaded before initTopBar, whose first top-bar draw uses both drawables.
        mWhiteCircle = resources.getDrawable(R.drawable.circle_white);
        mGreyCircle = resources.getDrawable(R.drawable.transparant_white_circle);


        mViewPager = (ViewPager) v.findViewById(R.id.training_plan_wizard_viewpager);
        initViewPager(mViewPager);
        mNextButton = (Button) v.findViewById(R.id.training_plan_wizard_next);
        mPreviousButton = (Button) v.findViewById(R.id.training_plan_wizard_previous);
        mCreatePlanButton = (Button) v.findViewById(R.id.training_plan_wizard_continue);
        mSaveButton = (Button) v.findViewById(R.id.training_schedule_dialog_save_button);
        initTopBar(v);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Next moves only when the current page passes. Previous below never checks.
                if (checkPageValidation()){
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
            }
        });

        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        });

        mCreatePlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPageValidation()){
                    // Jumping to 3 fires onPageSelected, which submits the plan and loads the
                    // schedule.
                    mViewPager.setCurrentItem(3, true);
                }
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving starts only when this check returns IsOk. On failure nothing happens.
                mAppConfig.canStartTrainingPlan(1, (AppCompatActivity) getActivity(), new ApiCallback<GenericModel>() {
                    @Override
                    public void onFailure(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(GenericModel genericModel) {
                        if (genericModel.IsOk){
                            saveTrainingPlan();
                        }
                    }
                });

            }
        });
        return v;
    }

    /**
     * Delivered only while registered, between onStart and onStop. A successful purchase leads
     * straight to the same save as the Save button.
     */
    @Subscribe
    public void onEvent(PurchaseCompleteEvent event){
        if (event.isOk){
            saveTrainingPlan();
        } else {
            DialogHelpers.showFoutMelding(mContext, "Fout", "Er ging iets fout tijdens de aankoop. Er is geen geld afgeschreven, probeer het later nog eens.");
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing before onCreateView has set the pager.
     */
    public void setPage(int position){
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser){
            Fragment fragment = mFragments.get(mFragments.size() - 1);
        }
    }



    /**
     * Returns the prebuilt instances from the shared list rather than making new pages, so each
     * position always maps to the same fragment object.
     */
    private class WizardFragmentAdapter extends FragmentStatePagerAdapter {
        private ArrayList<WizardBaseFragment> mFragments;

        public WizardFragmentAdapter(FragmentManager fragmentManager, ArrayList<WizardBaseFragment> fragments){
            super(fragmentManager);
            mFragments = fragments;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }


}
