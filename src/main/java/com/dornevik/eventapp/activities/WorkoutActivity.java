/*
 * Runs one workout screen on top of the shared WorkoutViewModel singleton. onCreate attaches the
 * activity to the view model and binds the layout to it. It then builds a four-page pager (stats,
 * splits, map, setup) with icon tabs and registers a paused-state callback that animates the
 * finish panel. Lifecycle events go to the view model: pause, resume and destroy. When the view
 * model reports the workout is done, the activity opens a save screen, finishes for guests, or
 * asks logged-out users to log in. A registration passed as JSON in the launching intent replaces
 * the application's run data.
 */
package com.dornevik.eventapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.fragments.workout.WorkoutMapFragment;
import com.dornevik.eventapp.fragments.workout.WorkoutSplitsFragment;
import com.dornevik.eventapp.fragments.workout.WorkoutStatsFragment;
import com.dornevik.eventapp.fragments.workout.setuprun.WorkoutSetTargetDialogFragment;
import com.dornevik.eventapp.fragments.workout.setuprun.WorkoutSetupWorkoutFragment;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.ui.adapters.WorkoutViewPagerAdapter;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.ActivitySubscriptionManager;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.interfaces.ActivityActivityListener;
import nl.jalnedex.core.workout.WorkoutViewModel;
import nl.jalnedex.projectx.events.databinding.WorkoutActivityBinding;
import nl.sybelix.common.DialogHelpers;
import nl.sybelix.common.util.AnimationHelper;

import timber.log.Timber;

/**
 * Receives target-dialog callbacks through TargetDialogListener and activity events through
 * ActivityActivityListener, for which onCreate subscribes it with ActivitySubscriptionManager.
 */
public class WorkoutActivity extends BaseActivity implements WorkoutSetTargetDialogFragment.TargetDialogListener, ActivityActivityListener
{
    private WorkoutViewPagerAdapter mAdapter;
    /**
     * The four fragment fields are created only in setupViewPager and reused afterwards. They stay
     * null if onCreate skips pager setup, and prepareTraining and clearAndRemoveAllSessionData
     * call them directly.
     */
    private WorkoutStatsFragment mWorkoutStatsFragment;
    private WorkoutSplitsFragment mSplitsFragment;
    private WorkoutMapFragment mMapFragment;
    private WorkoutSetupWorkoutFragment mWorkoutSetupWorkoutFragment;
    private WorkoutViewModel mViewModel;
    /**
     * Kept so onDestroy can remove this exact callback instance; otherwise the long-lived view
     * model would keep calling into a destroyed activity.
     */
    private Observable.OnPropertyChangedCallback mPausedStateCallback;
    /**
     * Set once in onCreate from the "fromTrainingPlan" intent extra and defaults to false when the
     * extra is absent.
     */
    public boolean fromTrainingPlan;

    /**
     * The callback looks up the finish panel each time it fires, so it depends on the content view
     * that onCreate sets before calling this.
     */
    private void bindViewModel()
    {
        // The callback is stored in the field in the same expression that registers it, so
        // onDestroy can remove it later.
        mViewModel.dataModel.PausedState.addOnPropertyChangedCallback(mPausedStateCallback = new Observable.OnPropertyChangedCallback()
        {
            @Override
            public void onPropertyChanged(Observable observable, int i)
            {
                // paused state 2 means the workout is finished
                boolean finished = (mViewModel.dataModel.PausedState.get().intValue() == 2);
                // Any PausedState value other than 2 passes false.
                AnimationHelper.animateFinishButton(WorkoutActivity.this, findViewById(R.id.finish_panel), finished);
            }
        });
    }

    /**
     * Called from both onCreate and onNewIntent. With no extras, or no "key_inschrijving" key, the
     * run data is left untouched.
     */
    private void handleIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if (null != bundle)
        {
            if (bundle.containsKey("key_inschrijving"))
            {
                Gson gson = new Gson();
                Inschrijving inschrijving = gson.fromJson(bundle.getString("key_inschrijving"), Inschrijving.class);
                BaseApplication app = ((BaseApplication) getApplication());
                // reset runs before setInschrijving, so the new registration is applied to freshly
                // reset run data.
                app.getRunData().reset();
                app.getRunData().setInschrijving(inschrijving);
            }
        }
    }

    /**
     * Page order is stats 0, splits 1, map 2, setup 3. setupViewPagerIcons relies on these indexes
     * for the tab icons, the scroll listener uses index 1, and onTargetSet reads index 3.
     */
    private void setupViewPager(final ViewPager viewpager)
    {
        if (mWorkoutStatsFragment == null)
        {
            mWorkoutStatsFragment = new WorkoutStatsFragment();
        }
        if (mSplitsFragment == null)
        {
            mSplitsFragment = new WorkoutSplitsFragment();
        }
        if (mMapFragment == null)
        {
            mMapFragment = new WorkoutMapFragment();
        }
        if (mWorkoutSetupWorkoutFragment == null)
        {
            mWorkoutSetupWorkoutFragment = new WorkoutSetupWorkoutFragment();
        }

        // With four pages, a limit of 4 keeps every fragment alive while the user swipes between
        // them.
        viewpager.setOffscreenPageLimit(4);

        mAdapter = new WorkoutViewPagerAdapter(getSupportFragmentManager());

        // Titles are empty because the tabs show only the icons set in setupViewPagerIcons.
        mAdapter.addFragment(mWorkoutStatsFragment, "");
        mAdapter.addFragment(mSplitsFragment, "");
        mAdapter.addFragment(mMapFragment, "");
        mAdapter.addFragment(mWorkoutSetupWorkoutFragment, "");

        viewpager.setAdapter(mAdapter);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                try
                {
                    // onPageScrolled fires many times during one swipe, and position is the leftmost
                    // visible page. The flag is cleared before prepareTraining so the splits
                    // reload once per set flag. Any failure is only logged.
                    if (position == 1 && WorkoutActivity.this.getSharedPreferences("asd", Context.MODE_PRIVATE).getBoolean("reloadsplits", false))
                    {
                        WorkoutActivity.this.getSharedPreferences("asd", Context.MODE_PRIVATE).edit().putBoolean("reloadsplits", false).apply();
                        mSplitsFragment.prepareTraining();
                    }
                }
                catch (Exception e)
                {
                    Timber.e(e);
                }
            }

            @Override
            public void onPageSelected(int i)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });
    }

    /**
     * Must run after setupWithViewPager has created the tabs; missing tabs are skipped. On each
     * scroll callback all icons drop to alpha 150 and the tab at position returns to 255. Swiping
     * from page 0 to 1 keeps tab 0 highlighted until page 1 fills the screen, because position is
     * the leftmost visible page.
     */
    private void setupViewPagerIcons(final TabLayout tabLayout, final ViewPager mViewpager)
    {
        if (tabLayout != null)
        {
            final TabLayout.Tab tab0 = tabLayout.getTabAt(0);
            final TabLayout.Tab tab1 = tabLayout.getTabAt(1);
            final TabLayout.Tab tab2 = tabLayout.getTabAt(2);
            final TabLayout.Tab tab3 = tabLayout.getTabAt(3);

            if (tab0 != null)
                tab0.setIcon(R.drawable.workout_tab_timer);
            if (tab1 != null)
                tab1.setIcon(R.drawable.workout_tab_list);
            if (tab2 != null)
                tab2.setIcon(R.drawable.workout_tab_location);
            if (tab3 != null)
                tab3.setIcon(R.drawable.workout_tab_more);

            mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    if (tab0 != null && tab0.getIcon() != null)
                        tab0.getIcon().setAlpha(150);
                    if (tab1 != null && tab1.getIcon() != null)
                        tab1.getIcon().setAlpha(150);
                    if (tab2 != null && tab2.getIcon() != null)
                        tab2.getIcon().setAlpha(150);
                    if (tab3 != null && tab3.getIcon() != null)
                        tab3.getIcon().setAlpha(150);

                    tabLayout.getTabAt(position).getIcon().setAlpha(255);
                }

                @Override
                public void onPageSelected(int position)
                {
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
        }
    }

    /**
     * Shown only when the app object exists and nobody is logged in. It is called both at creation
     * and when the view model reports the workout is done.
     */
    private void tryShowLoginWarning()
    {
        EventApp app = EventApp.getApp();
        if (app != null && !app.isLoggedIn())
        {
            DialogHelpers.showConfirmMessagebox(this,
                    "Account needed!",
                    "We'll need an account in order to save your workout and monitor your progress.\n\nDo you want to login or create an account now?",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // The workout is paused before onboarding opens over this screen.
                            mViewModel.doPause();
                            startActivity(new Intent(WorkoutActivity.this, OnboardingActivity.class));
                        }
                    }

            );
        }
    }

    /**
     * Resets stats and clears splits and map data; the setup fragment is not touched. Needs
     * setupViewPager to have run.
     */
    public void clearAndRemoveAllSessionData()
    {
        mWorkoutStatsFragment.reset();
        mSplitsFragment.clearAndRemoveAllSessionData();
        mMapFragment.clearAndRemoveAllSessionData();
    }

    public void createMapPin(IntervalBucket bucket)
    {
    }

    public void locationChanged(Location location)
    {
    }

    /**
     * Only a successful result for request code 1, the save screen started by the workout
     * listener, leads anywhere. It opens MainActivity with an "openBrowser" URL built from the
     * event id, user GUID and device GUID, then finishes this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:
                    Intent intent = new Intent(this, MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity in the task forward instead
                    // of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    EventApp app = EventApp.getApp();
                    String url = String.format("https://events.example/inapp/profile/lastactivity?eventid=%s&userguid=%s&uniquedeviceid=%s", app.getEventId(), app.getUserGuid(), app.getDeviceGuid());
                    intent.putExtra("openBrowser", url);
                    startActivity(intent);
                    finish();
            }
        }
    }

    /**
     * Back only leaves through the confirmation dialog; Cancel just dismisses it.
     */
    @Override
    public void onBackPressed()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.activity_dialog_title_quit_workout)
                .setMessage(R.string.activity_dialog_description_quit_workout)
                .setNegativeButton(nl.sybelix.common.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton("Stop workout", (dialog, which) ->
        {
            dialog.dismiss();
            mViewModel.performHardResetWithoutWarning();
            // Inside the lambda, super still means the activity's superclass, so the default back
            // handling runs after the hard reset.
            super.onBackPressed();
        })
                .show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivitySubscriptionManager.getInstance().subscribe(this);

        mViewModel = WorkoutViewModel.getInstance();
        mViewModel.attach(this);
        // Three outcomes. A logged-in non-guest gets the save screen with request code 1. Any
        // guest finishes, even if also logged in. Everyone else sees the login prompt.
        mViewModel.setWorkoutListener(() ->
        {

            if (EventApp.getApp().isLoggedIn() && !BaseApplication.getBaseApp().isGuestUser())
                startActivityForResult(new Intent().setClass(this, ActivitySaveActivity.class), 1);
            else if (BaseApplication.getBaseApp().isGuestUser())
                finish();
            else
                tryShowLoginWarning();

        });

        // create runs after attach and the listener are set, and before the layout binds to the
        // same singleton.
        mViewModel.create();

        WorkoutActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.workout_activity);
        binding.setWorkoutViewModel(WorkoutViewModel.getInstance());

        fromTrainingPlan = getIntent().getBooleanExtra("fromTrainingPlan", false);

        ViewPager mViewpager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabs);

        // If either view is missing, no pager is built and the fragment fields stay null.
        if (mViewpager != null && mTabLayout != null)
        {
            setupViewPager(mViewpager);
            mTabLayout.setupWithViewPager(mViewpager);
            setupViewPagerIcons(mTabLayout, mViewpager);
        }

        bindViewModel();

        // Shown on every creation while logged out, in addition to the prompt after the workout.
        tryShowLoginWarning();

        if (getIntent() != null)
            handleIntent(getIntent());
    }

    /**
     * The callback is removed before destroy, while mViewModel still holds the same dataModel.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        mViewModel.dataModel.PausedState.removeOnPropertyChangedCallback(mPausedStateCallback);
        mViewModel.destroy();
    }

    /**
     * Only the registration extra is reread; fromTrainingPlan keeps its value from onCreate.
     */
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    protected void onPause()
    {
        super.onPause();
        mViewModel.pause();
    }

    /**
     * The singleton is fetched again if the field is null, before resume is forwarded.
     */
    protected void onResume()
    {
        super.onResume();
        setActionBarConfig(3);

        if (mViewModel == null)
        {
            mViewModel = WorkoutViewModel.getInstance();
        }

        mViewModel.resume();

        // Because && binds tighter than ||, timing starts when State is 2 whatever the GPS
        // strength, or when State is 4 and GPS strength is OK. State 4 with weak GPS does not
        // start it.
        if (EventApp.getApp().getLocationManager().isGpsStrengthOk() && mViewModel.dataModel.State.get().intValue() == 4
                || mViewModel.dataModel.State.get().intValue() == 2)
        {
            mViewModel.doStartTime();
        }
        // Subscribers are notified only after the view model has resumed.
        ActivitySubscriptionManager.getInstance().notifyResume();
        invalidateOptionsMenu();
    }

    public void onSignalReceived(Location location)
    {
    }

    public void onStatusMessageChanged()
    {
    }

    public void onTargetDropped()
    {
    }

    /**
     * Called when the target dialog sets a target; it refreshes the setup page at adapter index 3
     * if that page holds the setup fragment.
     */
    public void onTargetSet()
    {
        Fragment item = mAdapter.getItem(3);
        if (item != null && item instanceof WorkoutSetupWorkoutFragment)
            ((WorkoutSetupWorkoutFragment) item).prepareTraining();
    }

    public void pause()
    {
    }

    /**
     * Se actualiza la vista
     */
    public void prepareTraining()
    {
        // The stats display is refreshed first, then the map and splits prepare their training
        // views; the setup fragment is left out.
        mWorkoutStatsFragment.updateDisplay();

        mMapFragment.prepareTraining();
        mSplitsFragment.prepareTraining();
    }

    public void pushTestData(Activity activity, String fileName)
    {
    }

    public void resume()
    {
    }

    public void updateDisplay()
    {
    }

    public void updateGpsSignal(BaseApplication application)
    {
    }

    public void updateLiveTab()
    {
    }
}
