/*
 * Hosts the app's main screen, with a navigation drawer and one content container whose fragment
 * changes with the chosen page, plus an optional live video panel. onCreate picks the first
 * screen: the multi-event chooser, live tracking or the home tiles. onResume then consumes
 * one-shot intent data (notifications, a browser URL, chip codes) and rebuilds the drawer menu
 * from the event configuration. A drawer tap only records the menu id; the navigation runs when
 * the drawer finishes closing, through MenuItemSelected. mCurrentItem tracks the shown page so
 * that re-selecting it is ignored, and it is saved and restored across recreation.
 */
package com.dornevik.eventapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.bibclaim.BibClaimActivity;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.appviewselector.AppViewTypeSettings;
import com.dornevik.eventapp.config.appviewselector.view.AppViewSelectionActivity;
import com.dornevik.eventapp.config.models.AppConfigModel;
import com.dornevik.eventapp.config.models.AppViewSelectionMode;
import com.dornevik.eventapp.config.models.EventTileSummary;
import com.dornevik.eventapp.config.models.EventTileViewType;
import com.dornevik.eventapp.courseview.CourseViewFragment;
import com.dornevik.eventapp.customizations.boston.BostonMenuChanges;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.fragments.BrowserFragment;
import com.dornevik.eventapp.homescreen.HomeTilesFragment;
import com.dornevik.eventapp.homescreen.MenuUtil;
import com.dornevik.eventapp.homescreen.TileUtil;
import com.dornevik.eventapp.homescreen.content.EventPhotosFragment;
import com.dornevik.eventapp.homescreen.content.EventUpdatesFragment;
import com.dornevik.eventapp.homescreen.content.EventVideosFragment;
import com.dornevik.eventapp.interfaces.MenuListener;
import com.dornevik.eventapp.leaderboard.LeaderboardFragment;
import com.dornevik.eventapp.livetracking.elite.view.EliteOverviewActivity;
import com.dornevik.eventapp.livetracking.fragments.LiveTrackingOverviewFragment;
import com.dornevik.eventapp.livetracking.models.GetPositionResponse;
import com.dornevik.eventapp.livetracking.results.ResultsFragment;
import com.dornevik.eventapp.livetracking.util.LiveTrackingSearchUtil;
import com.dornevik.eventapp.livevideo.LiveVideoApiChecker;
import com.dornevik.eventapp.livevideo.VideoStreamingFragment;
import com.dornevik.eventapp.multi.MultiEventActivity;
import com.dornevik.eventapp.multi.MultiEventSettingsHelper;
import com.dornevik.eventapp.notifications.events.NotificationEvent;
import com.dornevik.eventapp.selfies.SelfieActivity;
import com.sybelix.trainingplans.activities.TrainingPlanActivity;

import java.util.List;

import nl.jalnedex.core.api.RetrofitApiClient;
import nl.jalnedex.core.onboarding.login.LoginListener;
import nl.jalnedex.core.ui.Navigation.MenuItems;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.R;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.AccountStatusModel;
import nl.sybelix.common.converters.DpConverter;
import nl.sybelix.common.interfaces.ActionBarFragmentListener;
import nl.sybelix.common.interfaces.FragmentListener;
import nl.sybelix.common.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Besides its own screen, it answers callbacks from hosted fragments: action bar mode changes,
 * fullscreen toggling, menu selection and highlighting, login results, and new live video
 * positions from the shared checker.
 */
public class MainActivity extends BaseActivity implements MenuListener, LiveVideoApiChecker.LiveVideoApiCheckerInterface,
        VideoStreamingFragment.VideoStreamingFragmentListener, LoginListener, ActionBarFragmentListener, FragmentListener {
    /**
     * Kept so that going back to the event home reuses the same HomeTilesFragment instance instead
     * of creating a new one each time.
     */
    private HomeTilesFragment mEventHomeFragment;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Resource or tile id of the last drawer entry the user tapped. It is written by the item
     * listener and read in onDrawerClosed, which turns it into a page.
     */
    private int mCurrentMenuId;
    /**
     * Page currently shown. MenuItemSelected compares against it to skip re-selecting the same
     * page, and the back stack listener resets it when the home tiles return.
     */
    private MenuItems mCurrentItem;
    /**
     * Held so that onStop can cancel an account-status request that is still pending.
     */
    private Call getAccountStatusCall;
    /**
     * True while setActionBarConfig mode 0 is active. The action bar home button then acts as back
     * instead of opening the drawer.
     */
    private boolean actionbarBackButtonEnabled;
    /**
     * Set only by setupLiveVideoFragment. It stays null when live video is unsupported, disabled
     * or not currently available, and the back and video callbacks check for that.
     */
    private VideoStreamingFragment videoStreamingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views looked up below must exist in this layout before highlightNavigationItem is
        // called, since that method reads the navigation view's menu.
        setContentView(com.dornevik.eventapp.scorerun.R.layout.main_activity);

        mDrawerLayout = findViewById(com.dornevik.eventapp.scorerun.R.id.drawer_layout);
        mNavigationView = findViewById(com.dornevik.eventapp.scorerun.R.id.nav_view);
        mCurrentItem = MenuItems.EventInformation;


        highlightNavigationItem((com.dornevik.eventapp.scorerun.R.id.nav_home));

        // For a multi-event app with no event chosen yet (stored id 0), the chooser activity is
        // shown and this one finishes. Returning right away skips creating fragments and the video
        // panel for an event that has not been picked.
        if(ConfigManager.getInstance().getParentModel().Configuration.IsMultiEventApp &&
                MultiEventSettingsHelper.getCurrentEventId(this) == 0) {
            startMultiEventActivity();
            finish();
            return;
        }

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragments, and adding new ones here would stack duplicates in the container.
        if (savedInstanceState == null) {
            // Chip codes in the intent data or a completed wizard flag open live tracking. With an
            // external id the matching participant is followed, otherwise the overview is shown.
            if (shouldContinueToLiveTracking()) {
                String externalId = getIntent().getStringExtra("externalId");
                if(StringUtil.isNotNullOrEmpty(externalId)){
                    followParticipantFromExternalId(externalId);
                }else{
                    addFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, new LiveTrackingOverviewFragment());
                }

            } else {
                mEventHomeFragment = new HomeTilesFragment();

                addFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, mEventHomeFragment);

                // A Registration posted as a sticky event before this screen existed opens that
                // participant's detail. removeStickyEvent returns the same event and clears it, so
                // it is handled only once.
                Registration sticky = EventBus.getDefault().getStickyEvent(Registration.class);

                if (sticky != null) {
                    startParticipantDetailFragment(EventBus.getDefault().removeStickyEvent(Registration.class));
                }
            }
        }

        // When popping the back stack reveals the home tiles, the drawer highlight and
        // mCurrentItem are reset to the home entry. Without this, choosing home again from the
        // drawer would be seen as the same page and ignored.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment current = getSupportFragmentManager().findFragmentById(com.dornevik.eventapp.scorerun.R.id.main_activity_container);
            if (current instanceof HomeTilesFragment) {
                highlightNavigationItem(com.dornevik.eventapp.scorerun.R.id.nav_home);
                mCurrentItem = MenuItems.EventInformation;
            }
        });

        // Runs on every create, including the multi-event branch's absence, because a restored
        // video fragment must be re-attached to videoStreamingFragment.
        setupLiveVideoFragment();
    }

    /**
     * Only logged-in users are queried. A failed request is ignored, so the settings keep their
     * previously stored values.
     */
    private void getAccountStatus() {
        if (EventApp.getApp().isLoggedIn()) {
            getAccountStatusCall = RetrofitApiClient.getAccountService().GetAccountStatus();
            getAccountStatusCall.enqueue(new ApiCallback<AccountStatusModel>() {
                @Override
                public void onSuccess(@NonNull AccountStatusModel results) {
                    refreshAccountStatus(results);
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
    }

    /**
     * Records the id so that onDrawerClosed sees it as the current selection, then checks the
     * matching entry. An id missing from the menu (for example one hidden by a custom menu) still
     * updates mCurrentMenuId but checks nothing.
     */
    private void highlightNavigationItem(int itemId) {
        mCurrentMenuId = itemId;

        MenuItem item = mNavigationView.getMenu().findItem(itemId);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Copies each field of the account-status response into the app settings, field by field,
     * overwriting whatever was stored before.
     */
    private void refreshAccountStatus(AccountStatusModel results) {
        Log.i("MainActivity", "Plus status: " + results.HasPlus);
        EventApp.getApp().getSettings().setHasPlusAccountSetting(results.HasPlus);
        EventApp.getApp().getSettings().setGewichtInKg(results.GewichtInKg);
        EventApp.getApp().getSettings().setLichaamsvetPercentage(results.LichaamsvetPercentage);
        EventApp.getApp().getSettings().setIsMan(results.IsMan);
        EventApp.getApp().getSettings().setLeeftijd(results.Leeftijd);
        EventApp.getApp().getSettings().setLengteInCm(results.LengteInCm);
        EventApp.getApp().getSettings().setDefaultTheme(results.DefaultTheme);

        EventApp.getApp().getSettings().setHartslagzone1Lower(results.Hartslagzone1Lower);
        EventApp.getApp().getSettings().setHartslagzone2Lower(results.Hartslagzone2Lower);
        EventApp.getApp().getSettings().setHartslagzone3Lower(results.Hartslagzone3Lower);
        EventApp.getApp().getSettings().setHartslagzone4Lower(results.Hartslagzone4Lower);
        EventApp.getApp().getSettings().setHartslagzone5Lower(results.Hartslagzone5Lower);
        EventApp.getApp().getSettings().setMaxHartslag(results.MaxHartslag);
        EventApp.getApp().getSettings().setPasFotoUrl(results.PasfotoUrl);
    }

    /**
     * Replaces the whole drawer menu: home first, then one entry per tile in list order using the
     * tile's Id as the menu item id, then settings last. An empty list yields just home and
     * settings.
     */
    private void setupCustomMenuItems(List<EventTileSummary> eventTileSummaryList) {
        Timber.d("custom menu needs to be setup!");
        Menu menu = mNavigationView.getMenu();
        menu.clear();
        menu.add(0, com.dornevik.eventapp.scorerun.R.id.nav_home, 0, R.string.event_home);
        for (EventTileSummary eventTileSummary : eventTileSummaryList) {
            menu.add(0, eventTileSummary.Id, 0, MenuUtil.INSTANCE.getMenuItemStringForCustomMenu(this, eventTileSummary));
        }
        menu.add(0, com.dornevik.eventapp.scorerun.R.id.nav_settings, 0, R.string.settings);

        // A blank entry with id -1 is appended when app view selection is not Disabled. Tapping it
        // stores -1, which matches no branch in onDrawerClosed unless a tile uses that Id, so it
        // navigates nowhere.
        if(ConfigManager.getInstance().getEventConfigurationModel().Configuration.FeatureAppViewSelectionMode != AppViewSelectionMode.Disabled){
            menu.add(0, -1, 0, "");
        }

        BostonMenuChanges bostonMenuChanges = new BostonMenuChanges();
        bostonMenuChanges.trySetCustomMenuFont(this, menu);
    }

    /**
     * Called from each onResume, so the drawer reflects configuration or view-type changes made in
     * other screens. A null navigation view makes the whole setup a no-op.
     */
    private void setupDrawerContent() {
        if (mNavigationView == null)
            return;

        // Closes a drawer left open, for example when coming back from a screen launched from it.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawer(Gravity.LEFT);

        AppConfigModel configModel = ConfigManager.getInstance().getEventConfigurationModel().Configuration;
        ImageView backgroundImageView = mNavigationView.getHeaderView(0).findViewById(com.dornevik.eventapp.scorerun.R.id.navDrawerEventLogo);

        Glide.with(this)
                .load(configModel.MenuPhotoUrl)
                .into(backgroundImageView);

        LinearLayout multiEventLayout = mNavigationView.getHeaderView(0).findViewById(com.dornevik.eventapp.scorerun.R.id.mainNavigationMultiEventButton);
        if(multiEventLayout != null) {
            // The multi-event switch button appears only for multi-event apps and opens the event
            // chooser.
            multiEventLayout.setVisibility(ConfigManager.getInstance().getParentModel().Configuration.IsMultiEventApp ? View.VISIBLE : View.GONE);
            multiEventLayout.setOnClickListener(v -> startMultiEventActivity());
        }

        AppViewSelectionMode appViewMode = ConfigManager.getInstance().getEventConfigurationModel().Configuration.FeatureAppViewSelectionMode;
        LinearLayout appViewSelectorLayout = mNavigationView.findViewById(com.dornevik.eventapp.scorerun.R.id.mainNavigationAppViewButton);
        if(appViewSelectorLayout != null) {
            // A null mode is treated like Disabled and hides the selector. Otherwise the selector
            // opens the view selection screen and shows the stored role as its label.
            if (appViewMode != null && appViewMode != AppViewSelectionMode.Disabled) {
                appViewSelectorLayout.setVisibility(View.VISIBLE);
                appViewSelectorLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(this, AppViewSelectionActivity.class);
                    startActivity(intent);
                });

                TextView viewTypeTextView = mNavigationView.findViewById(com.dornevik.eventapp.scorerun.R.id.mainNavigationAppViewTextView);
                EventTileViewType currentViewType = AppViewTypeSettings.INSTANCE.getEventTileViewType(this);
                // Only the three roles get a label. Any other view type leaves the text as it was.
                switch (currentViewType) {
                    case Participant:
                        viewTypeTextView.setText(com.dornevik.eventapp.scorerun.R.string.role_select_participant);
                        break;
                    case Volunteer:
                        viewTypeTextView.setText(com.dornevik.eventapp.scorerun.R.string.role_select_volunteer);
                        break;
                    case Spectator:
                        viewTypeTextView.setText(com.dornevik.eventapp.scorerun.R.string.role_select_spectator);
                        break;
                }
            } else {
                appViewSelectorLayout.setVisibility(View.GONE);
            }
        }

        // Selecting only marks and records the item and closes the drawer. The real navigation
        // happens in drawerListener.onDrawerClosed once the close finishes.
        mNavigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    menuItem.setChecked(true);
                    mCurrentMenuId = menuItem.getItemId();
                    mDrawerLayout.closeDrawers();
                    return true;
                });

        List<EventTileSummary> summaryList = MenuUtil.INSTANCE.getCustomMenuItems(this);

        // A null custom list means the standard inflated menu is used; any non-null list, even an
        // empty one, builds the custom menu instead.
        if(summaryList == null){
            setupStandardMenuItems(configModel);
        }else{
            setupCustomMenuItems(summaryList);
        }

        // Header, footer and background styling run after the menu is built, for both the standard
        // and custom menus.
        BostonMenuChanges bostonMenuChanges = new BostonMenuChanges();
        bostonMenuChanges.setHeaderColors(this, mNavigationView.getHeaderView(0));

        bostonMenuChanges.setFooterColors(this,
                (TextView) mNavigationView.findViewById(com.dornevik.eventapp.scorerun.R.id.mainNavigationAppViewTextView),
                (ImageView) mNavigationView.findViewById(com.dornevik.eventapp.scorerun.R.id.mainNavigationAppViewArrow));
        bostonMenuChanges.setBackground(this, mNavigationView);
    }

    private void setupDrawerListener(){
        // setDrawerListener keeps a single listener, so calling this on every resume replaces the
        // previous one rather than stacking copies.
        mDrawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * Acts only when a close finishes. It turns the id recorded by the item listener into either a
     * custom tile action or a standard page.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Sent on every close, including one where nothing was tapped.
            AnalyticsWrapper.sendButtonPressEvent(MainActivity.this, getString(R.string.analytics_button_press_nav_drawer_item_clicked));


            // Custom tiles are checked first because their ids come from the configuration, not
            // from the resource ids below. A match runs the tile's own click handling and
            // highlights the page mapped from the tile type, skipping the standard lookup.
            List<EventTileSummary> summaryList = MenuUtil.INSTANCE.getCustomMenuItems(MainActivity.this);
            if(summaryList != null && !summaryList.isEmpty()){
                for(EventTileSummary eventTileSummary : summaryList){
                    if(eventTileSummary.Id == mCurrentMenuId){
                        //clicked on a custom menu item, fire it!
                        new TileUtil().onTileClick(MainActivity.this, eventTileSummary, MainActivity.this, MainActivity.this);
                        highlightNavigationItemForEnum(EventTileSummary.getMenuItemForTile(eventTileSummary.Type));
                        return;
                    }
                }
            }

            // Maps the recorded resource id to a page. Ids not listed here, such as -1 from the
            // blank entry, leave currentItem null, so nothing happens.
            MenuItems currentItem = null;

            if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_home) {
                currentItem = MenuItems.EventInformation;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_live_tracking) {
                currentItem = MenuItems.LiveTracking;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_course_map) {
                currentItem = MenuItems.EventCourseMap;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_news) {
                currentItem = MenuItems.EventLatestUpdates;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_facebook) {
                currentItem = MenuItems.Facebook;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_twitter) {
                currentItem = MenuItems.Twitter;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_workout) {
                currentItem = MenuItems.Workout;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_training_plan) {
                currentItem = MenuItems.TrainingPlans;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_leaderboards) {
                currentItem = MenuItems.Leaderboards;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_event_results) {
                currentItem = MenuItems.EventResults;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_settings) {
                currentItem = MenuItems.Settings;
            } else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_photos) {
                currentItem = MenuItems.EventPhotos;
            }
            else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_videos) {
                currentItem = MenuItems.EventVideos;
            }
            else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_event_cam) {
                currentItem = MenuItems.TakeSelfie;
            }
            else if (mCurrentMenuId == com.dornevik.eventapp.scorerun.R.id.nav_debug) {
                currentItem = MenuItems.Debug;
            }

            // Closing the drawer without a new tap re-sends the same id. MenuItemSelected then
            // sees the same page and ignores it, for example nav_home while EventInformation is
            // shown.
            if (currentItem != null) {
                AnalyticsWrapper.sendButtonPressEvent(MainActivity.this, getString(R.string.analytics_button_press_nav_drawer_prefix) + currentItem.toString());
                MenuItemSelected(currentItem);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    /**
     * Builds the inflated drawer menu and shows each entry only when its feature is enabled in the
     * configuration.
     */
    private void setupStandardMenuItems(AppConfigModel configModel){
        Menu menu= mNavigationView.getMenu();

        // onResume calls this each time, and inflating again would duplicate every entry. Because
        // the check is on any visible item, a menu already built by setupCustomMenuItems is also
        // kept as is.
        if(menu.hasVisibleItems()){
            //standard menu has been setup already, don't do it again
            return;
        }

        getMenuInflater().inflate(com.dornevik.eventapp.scorerun.R.menu.drawer_menu, menu);


        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_news).setVisible(configModel.FeatureNewsEnabled);
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_live_tracking).setVisible(configModel.isFeatureLiveTrackingEnabled());
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_facebook).setVisible(configModel.FeatureFacebookEnabled);
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_twitter).setVisible(configModel.FeatureTwitterEnabled);
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_event_results).setVisible(ConfigManager.getInstance().showResults());
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_leaderboards).setVisible(ConfigManager.getInstance().showLeaderboards());
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_workout).setVisible(configModel.FeatureActivityTrackingEnabled);
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_training_plan).setVisible(configModel.FeatureTrainingPlansEnabled);
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_photos).setVisible(configModel.FeaturePhotosEnabled);
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_videos).setVisible(configModel.FeatureVideosEnabled);
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_event_cam).setVisible(configModel.FeatureSelfieEnabled);

        // The debug entry is always hidden here, so it can only be reached by code that sets it
        // visible later.
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_debug).setVisible(false);
        // The course map is shown unless this is the Chinese app build or the event date falls in
        // the year 2099. A missing date counts as showing it.
        menu.findItem(com.dornevik.eventapp.scorerun.R.id.nav_course_map).setVisible(!EventApp.getApp().isChineseApp() && (configModel.EventDateUtc == null || new DateTime(configModel.EventDateUtc).getYear() != 2099));

        // Adds the same blank id -1 entry as the custom menu when app view selection is enabled.
        if(ConfigManager.getInstance().getEventConfigurationModel().Configuration.FeatureAppViewSelectionMode != AppViewSelectionMode.Disabled){
            menu.add(0, -1, 0, "");
        }

        BostonMenuChanges bostonMenuChanges = new BostonMenuChanges();
        bostonMenuChanges.trySetCustomMenuFont(this, menu);
    }

    /**
     * Has side effects: every call starts one participant search per chipcode query parameter. For
     * example, ?chipcode=A&chipcode=B searches "chip:A" and "chip:B" and returns true. Without
     * chip codes, the "wizardcompleted" extra decides, defaulting to false. Both are removed from
     * the intent once read, so a later call returns false until a new intent sets them.
     */
    private boolean shouldContinueToLiveTracking() {
        List<String> chipCodes = null;
        Uri uri = getIntent().getData();

        if (uri != null) {
            // getQueryParameters returns every value of a repeated key in order, so several
            // chipcode parameters each start their own search below.
            chipCodes = uri.getQueryParameters("chipcode");
        }

        if (chipCodes != null && !chipCodes.isEmpty()) {
            for (String chipcode : chipCodes) {
                LiveTrackingSearchUtil.findParticipants("chip:" + chipcode, true);
            }

            // Clearing the data means the chip codes trigger only once, even though this method
            // runs again on every onResume.
            getIntent().setData(null);
            return true;
        }

        boolean wizardCompleted = getIntent().getBooleanExtra("wizardcompleted", false);
        getIntent().removeExtra("wizardcompleted");
        return wizardCompleted;
    }

    /**
     * Starts the chooser without finishing this activity, except in onCreate, which calls finish
     * itself.
     */
    private void startMultiEventActivity(){
        Intent intent = new Intent(this, MultiEventActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the live video panel only when all three gates pass: SDK level above 15, live video
     * enabled in the event configuration, and live tracking available right now.
     */
    private void setupLiveVideoFragment() {
        if (Build.VERSION.SDK_INT <= 15) {
            //live video not supported for API < 16
            return;
        }

        if(!ConfigManager.getInstance().getEventConfigurationModel().Configuration.FeatureLiveVideoEnabled){
            //live video not supported according to API
            return;
        }

        if (ConfigManager.getInstance().isLiveTrackingCurrentlyAvailable()) {
            // Looks for an existing fragment under the class's simple name. After recreation it is
            // reused; otherwise a new one is added to the separate live video container, not the
            // main one.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(VideoStreamingFragment.class.getSimpleName());
            if (fragment != null) {
                videoStreamingFragment = (VideoStreamingFragment) fragment;
            } else {
                videoStreamingFragment = new VideoStreamingFragment();
                addFragment(com.dornevik.eventapp.scorerun.R.id.live_video_fragment_container, videoStreamingFragment);
            }

            if (videoStreamingFragment != null) {
                // Start the video from the last response the checker already has
                GetPositionResponse response = LiveVideoApiChecker.getInstance().getResponse();

                if (response != null) {
                    videoStreamingFragment.setupVideo(response);
                }
            }
        }
    }

    /**
     * Turns notification extras into a NotificationEvent shown as a dialog. An event id of 0 means
     * no notification was delivered.
     */
    private void tryDisplayPossibleNotification() {
        Intent intent = getIntent();
        int eventId = intent.getIntExtra("received_notification_eventid", 0);
        String message = intent.getStringExtra("received_notification_message");
        String notificationType = intent.getStringExtra("received_notification_type");
        String notificationExternalId = intent.getStringExtra("received_notification_externalid");
        String notificationImg = intent.getStringExtra("received_notification_img");
        String notificationurl = intent.getStringExtra("received_notification_url");

        // Reset all fields so as to avoid repeat notifications
        intent.putExtra("received_notification_eventid", 0);
        intent.putExtra("received_notification_message", (String) null);
        intent.putExtra("received_notification_type", (String) null);
        intent.putExtra("received_notification_externalid", (String) null);
        intent.putExtra("received_notification_img", (String) null);
        intent.putExtra("received_notification_url", (String) null);

        // Stores the cleared intent so that later getIntent calls in onResume see the reset
        // values.
        setIntent(intent);

        if (eventId == 0) {
            return;
        }

        AnalyticsWrapper.sendNotificationEvent(this, "notification_clicked");

        NotificationEvent event = new NotificationEvent(eventId, message, notificationType, notificationExternalId, notificationurl , notificationImg);
        event.showDialog = true;
        handleNotificationFromIntent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the onResume that follows read the new extras: notifications,
        // openBrowser, externalId, chip codes and the wizard flag. Without it, onResume would keep
        // reading the old intent.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.dornevik.eventapp.scorerun.R.menu.main_actions, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // In drawer mode the home button opens the drawer and consumes the event. In back mode,
        // mKeyListener is told first, then the normal back handling runs, and the item still
        // reaches the super call below.
        if (id == android.R.id.home) {
            if (!actionbarBackButtonEnabled) {
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            } else {
                if (mKeyListener != null) {
                    mKeyListener.onMenuBackDown();
                }
                onBackPressed();
            }
        } else if (id == com.desmond.squarecamera.R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is offered in order: first the video panel, then the fragment in the main
        // container, then the default handling. Only the first type that matches is asked.
        Fragment fragment = getSupportFragmentManager().findFragmentById(com.dornevik.eventapp.scorerun.R.id.main_activity_container);

        // The video panel gets the first chance, so it can close its own state before the page
        // underneath reacts.
        if (videoStreamingFragment != null && videoStreamingFragment.onBackPressed()) {
            return;
        }

        // On the home tiles, back finishes the activity directly instead of popping whatever back
        // stack may remain.
        if (fragment != null && fragment instanceof HomeTilesFragment) {
            this.finish();
            return;
        } else if (fragment != null && fragment instanceof ResultsFragment){
            boolean handled = ((ResultsFragment) fragment).onBackPressed();
            if(handled){
                return;
            }
            //if not handled, continue on, ending with super.onBackPressed();
        }else if(fragment != null && fragment instanceof EventUpdatesFragment){
            boolean handled = ((EventUpdatesFragment) fragment).onBackPressed();
            if(handled){
                return;
            }
        }
        else if(fragment instanceof  LiveTrackingOverviewFragment){
            boolean backHandled = ((LiveTrackingOverviewFragment)fragment).onBackPressed();
            if(backHandled){
                return;
            }
        }
        else if (fragment instanceof BaseFragment){
            BaseFragment baseFragment = (BaseFragment) fragment;
            boolean handled = baseFragment.backPressHandled();
            if(handled){
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checker is a shared instance, so each resume points its haveVideo callbacks back to
        // this activity.
        LiveVideoApiChecker.getInstance().setListener(this);

        EventApp app = EventApp.getApp();
        // The flag is cleared before the login check, so a request to continue to training plans
        // made while logged out is dropped rather than kept for later.
        if(app.shouldContinueToTrainingPlans()){
            app.setContinueToTrainingPlans(false);
            if(app.isLoggedIn()){
                Intent intent = new Intent(this, TrainingPlanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        Timber.d("onResume");
        Timber.d("highlight item: " + mCurrentItem);
        // Restores the drawer check mark for the page kept in mCurrentItem, which may have been
        // restored from saved state.
        highlightNavigationItemForEnum(mCurrentItem);

        tryDisplayPossibleNotification();

        Intent intent = getIntent();

        if (intent != null) {
            String urlToOpen = intent.getStringExtra("openBrowser");

            // The extra is removed before opening, so the browser page opens once rather than on
            // every later resume.
            if (urlToOpen != null) {
                intent.removeExtra("openBrowser");
                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, BrowserFragment.newInstance("", urlToOpen, true), true);
            }
        }

        // Repeats the onCreate check for intents delivered through onNewIntent. Since that method
        // consumes its inputs, a fresh start does not open live tracking twice.
        if (shouldContinueToLiveTracking()) {
            String externalId = getIntent().getStringExtra("externalId");
            if(StringUtil.isNotNullOrEmpty(externalId)){
                followParticipantFromExternalId(externalId);
            }else{
                addFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, new LiveTrackingOverviewFragment());
            }
        }

        // The drawer is rebuilt after the notification and intent handling on every resume.
        setupDrawerContent();
        setupDrawerListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved by enum name; onRestoreInstanceState turns it back into the value.
        savedInstanceState.putString("currentMenuItem", mCurrentItem.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to the home page. A missing key keeps that default, and a name that is no
        // longer an enum constant makes valueOf throw, which is logged and also keeps the default.
        mCurrentItem = MenuItems.EventInformation;

        String menuItem = savedInstanceState.getString("currentMenuItem");

        if (menuItem != null) {
            try {
                mCurrentItem = MenuItems.valueOf(menuItem);
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    @Override
    public void highlightNavigationItemForEnum(MenuItems currentItem) {
        // mCurrentItem changes even when the page has no drawer entry. A missing map entry yields
        // null, unboxing it into the int parameter throws, and the catch logs it, leaving the
        // previous check mark in place.
        mCurrentItem = currentItem;

        try {
            Integer itemId = MenuUtil.INSTANCE.getNavigationMap().get(currentItem);

            highlightNavigationItem(itemId);
        } catch (Exception ex) {
            Timber.e("Item has no navigation view attached", ex);
        }
    }

    @Override
    public void MenuItemSelected(MenuItems item) {
        if (item == null)
            return;

        if (mCurrentItem == item) {
            Timber.d("Same page selected, ignoring");
            return;
        }

        BaseFragment fragment = null;

        // Cases that launch another activity and return skip the highlight at the end, so the
        // drawer keeps marking the page still underneath. Cases that break, including EliteBios,
        // ExploreMoreEvents and BibClaimWizard, update the highlight and mCurrentItem to the
        // chosen item.
        switch (item) {
            case EventInformation:
                if (mEventHomeFragment == null) {
                    mEventHomeFragment = new HomeTilesFragment();
                }
                // The saved home fragment is placed back only when it is not already attached,
                // which avoids adding the same instance twice.
                if (!mEventHomeFragment.isAdded()) {
                    fragment = mEventHomeFragment;
                    replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                }
                break;
            case EventAbout:
                fragment = BrowserFragment.newInstance(getString(R.string.event_home), "https://results.example/event/" + ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id + "/show/index?mode=embed", false);
                // The browser fragment is also stored as mKeyListener, which onOptionsItemSelected
                // notifies before handling back from the action bar.
                mKeyListener = (BrowserFragment) fragment;
                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case EventCourseMap: {
                fragment = new CourseViewFragment();
                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            }
            case EventLatestUpdates:
                fragment = new EventUpdatesFragment();
                ((EventUpdatesFragment) fragment).setNewsSource(EventUpdatesFragment.Companion.getNEWS());

                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case LiveTracking:
                fragment = new LiveTrackingOverviewFragment();
                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case TrainingPlans:
                Intent intent = new Intent(this, TrainingPlanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            case TakeSelfie:
                Intent selfieIntent = new Intent(this, SelfieActivity.class);
                startActivity(selfieIntent);
                return;
            case Workout:
                Intent recordIntent = new Intent(this, WorkoutActivity.class);
                // Workout and RecordEventActivity both open the same activity with the same
                // request code.
                startActivityForResult(recordIntent, 123);
                return;
            case Facebook:
                fragment = new EventUpdatesFragment();

                ((EventUpdatesFragment) fragment).setNewsSource(EventUpdatesFragment.Companion.getFACEBOOK());

                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case Twitter:
                fragment = new EventUpdatesFragment();

                ((EventUpdatesFragment) fragment).setNewsSource(EventUpdatesFragment.Companion.getTWITTER());

                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case EventPhotos:
                fragment = new EventPhotosFragment();
                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case EventVideos:
                fragment = new EventVideosFragment();
                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case EliteBios:
                Intent eliteIntent = new Intent(this, EliteOverviewActivity.class);
                startActivity(eliteIntent);
                break;
            case EventResults:
                // With results disabled nothing opens, but the highlight below still moves to
                // EventResults. A URL that contains "external" or ends in "pdf" is handed to an
                // outside app; any other URL opens in the in-app browser. Without a URL, a results
                // id opens the native results screen, and with neither nothing opens.
                if(ConfigManager.getInstance().getEventConfigurationModel().Configuration.FeatureEventResultsEnabled) {
                    String resultsUrl = ConfigManager.getInstance().getEventConfigurationModel().Configuration.ResultsUrl;

                    if (StringUtil.isNotNullOrEmpty(resultsUrl)) {
                        if (resultsUrl.contains("external") || resultsUrl.endsWith("pdf")) {
                            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultsUrl));
                            startActivity(newIntent);
                        } else {
                            fragment = BrowserFragment.newInstance(getString(R.string.results), resultsUrl, true);
                            replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                        }
                    } else if (StringUtil.isNotNullOrEmpty(ConfigManager.getInstance().getEventConfigurationModel().Configuration.EventResultsId)) {
                        fragment = new ResultsFragment();
                        replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                    }
                }
                break;
            case Settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                return;
            case Debug:
                // Debug has no page of its own; it only updates the highlight.
                break;
            case ExploreMoreEvents:
                startMultiEventActivity();
                break;
            case PersonalPhotosAndVideos:
                // The title uses the videos string only when both personal photos and personal
                // videos are enabled; otherwise it uses the photos string.
                fragment = BrowserFragment.newInstance(getString(ConfigManager.getInstance().featurePersonalPhotosEnabled() && ConfigManager.getInstance().featurePersonalVideosEnabled() ? R.string.personal_videos : R.string.personal_photos), "http://photos.example/inapp/event/" + ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id + "/personal-photos", true);
                mKeyListener = (BrowserFragment) fragment;
                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case RecordEventActivity:
                Intent eventActivityIntent = new Intent(this, WorkoutActivity.class);
                startActivityForResult(eventActivityIntent, 123);
                return;
            case Leaderboards:
                fragment = new LeaderboardFragment();
                replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, fragment);
                break;
            case BibClaimWizard:
                Intent bibClaimIntent = new Intent(this, BibClaimActivity.class);
                startActivity(bibClaimIntent);
                break;
            default:
                break;
        }

        highlightNavigationItemForEnum(item);
    }

    @Override
    public void onLoginSuccess(boolean showWorkoutsScreen) {
        getAccountStatus();
    }

    @Override
    public void onLoginFailed(int errorCode) {

    }

    @Override
    public void haveVideo(GetPositionResponse response) {
        if (videoStreamingFragment == null) {
            setupLiveVideoFragment();
        } else {
            videoStreamingFragment.setupVideo(response);
        }
    }

    public void onSetupFinished() {

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels a pending account-status request when the activity leaves the screen.
        if (getAccountStatusCall != null) {
            getAccountStatusCall.cancel();
        }

        EventApp.getApp().getLiveTrackingManager().onStop();
    }

    @Override
    public void setActionBarConfig(int config) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        // Mode 1 hides the bar. Mode 0 shows a back indicator (0 selects the theme default), locks
        // the drawer closed and makes the home button act as back. Mode 2 shows the menu icon,
        // unlocks the drawer and makes the home button open it. Any other value changes nothing.
        switch (config) {
            case 1:
                actionBar.hide();
                break;

            case 0:
                actionBar.show();
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setHomeAsUpIndicator(0);
                actionbarBackButtonEnabled = true;
                break;

            case 2:
                actionBar.show();
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                actionBar.setHomeAsUpIndicator(com.dornevik.eventapp.scorerun.R.drawable.ic_menu);
                actionbarBackButtonEnabled = false;
                break;
        }
    }

    @Override
    public void toggleFullscreen(boolean fullscreen) {
        Timber.d(String.format("toggleFullscreen(%s)", fullscreen));
        // True applies immersive fullscreen that hides the status and navigation bars. False keeps
        // only LAYOUT_STABLE, which brings both bars back.
        getWindow().getDecorView().setSystemUiVisibility(
                fullscreen ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE :
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    }

    /**
     * Pushes the drawer header down by 24dp, converted to pixels, or resets it to 0. It casts the
     * first header view and its layout params to LinearLayout types.
     */
    public void adjustNagivationMenuHeaderForStatusBar(boolean shouldAdjust) {
        if (mNavigationView != null) {
            LinearLayout layout = (LinearLayout) mNavigationView.getHeaderView(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            if (shouldAdjust) {
                layoutParams.topMargin = DpConverter.dpToPx(24);
            } else {
                layoutParams.topMargin = 0;
            }
            layout.setLayoutParams(layoutParams);
        }
    }
}
