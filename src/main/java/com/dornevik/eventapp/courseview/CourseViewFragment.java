/*
 * Shows an event's course on a Google map together with two pagers of tour points of interest that
 * are kept in step: a large card pager and a compact strip. The map arrives asynchronously in
 * onViewCreated. Then configureMap builds a MapCourseHelper, passes this fragment to it as
 * listener and asks it for the course. The overridden listener callbacks setTracks, setPois and
 * displayError then fill the race spinner, rebuild both pager adapters and switch between the
 * loading, error and content panels. Selecting a page, tapping the strip or clicking a marker all
 * lead into showPoi, which pins the map and scrolls the other pager under a reentrancy flag.
 */
package com.dornevik.eventapp.courseview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.interfaces.MapHelperListener;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.maphelpers.MapCourseHelper;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.ui.adapters.SharedSpinnerAdapter;
import com.dornevik.eventapp.ui.controls.ScalePageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.jalnedex.core.gis.CoordinateUtil;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.converters.DpConverter;
import nl.sybelix.common.interfaces.ActionBarFragmentListener;
import nl.sybelix.common.interfaces.FragmentListener;
import nl.sybelix.common.util.PermissionsManager;
import nl.sybelix.common.util.ScreenUtil;

import timber.log.Timber;

public class CourseViewFragment extends BaseFragment implements
        CourseViewFilterDialogFragment.FilterDialogInterface,
        CourseViewPagerAdapter.CourseViewFragmentListener, MapHelperListener {

    private LinearLayout errorPanel;
    /**
     * Last list handed to setPois, including POIs left out of the tour; removePois uses it to take
     * their markers off the map before a new list replaces it.
     */
    private List<EventRacesModel.PointOfInterestSummary> filteredPois;
    private LinearLayout loadingPanel;
    /**
     * Filter choices returned by the filter dialog, keyed by integer id; null until the dialog is
     * first dismissed, and handed back to the next dialog so it reopens with the same choices.
     */
    private HashMap<Integer, Boolean> mFilteredHashMap;
    private TextView mHiddenCourseMessage;
    private GoogleMap mMap;
    private MapCourseHelper mMapHelper;
    private MapView mMapView;
    /**
     * Both pager adapters are rebuilt together in addPoisToInterface from the same tour-only list,
     * so a given index means the same POI in each pager.
     */
    private CourseViewPagerAdapter mSmallPagerAdapter;
    private ViewPager mViewPager;
    private CourseViewPagerAdapter mPagerAdapter = null;
    /**
     * Spinner position of the last chosen race, or -1 when none has been chosen; reapplied
     * whenever the spinner is rebuilt.
     */
    private int mCurrentlySelectedRacePosition = -1;
    /**
     * True while showPoi is changing pager pages, so the page-change callbacks that those changes
     * trigger do not call showPoi again.
     */
    private boolean mSettingUi;
    private ViewPager mSmallViewPager;
    private ProgressBar mProgressBar;
    private Toolbar mToolbar;

    public int getActionBarConfig() {
        return 2;
    }

    @Override
    public String getActionBarTitle() {
        return getString(nl.sybelix.common.R.string.course_map);
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement both FragmentListener and ActionBarFragmentListener,
        // otherwise these casts throw ClassCastException.
        super.onAttach(context);

        final FragmentActivity activity = getActivity();

        if (activity != null) {
            mFragmentListener = (FragmentListener) activity;
            mActionBarFragmentListener = (ActionBarFragmentListener) activity;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.coursemap_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_view_fragment, container, false);
        setTranslucentStatusBar(false);
        AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_event_course_view));

        mMapView = view.findViewById(R.id.course_view_map_view);
        mToolbar = view.findViewById(R.id.shared_toolbar);
        mHiddenCourseMessage = view.findViewById(R.id.course_view_hidden_course_msg);
        mProgressBar = view.findViewById(com.sybelix.trainingplans.R.id.shared_progress_bar);
        mViewPager = view.findViewById(R.id.course_view_viewpager);
        mSmallViewPager = view.findViewById(R.id.course_view_small_viewpager);
        loadingPanel = view.findViewById(R.id.course_view_loading_panel);
        errorPanel = view.findViewById(R.id.course_view_error_panel);

        setHasOptionsMenu(true);
        // The map view's state lives in its own nested bundle written by onSaveInstanceState; on a
        // fresh start it is null and MapView.onCreate starts from scratch.
        Bundle mapViewSaveState = (savedInstanceState != null) ? savedInstanceState.getBundle("mapViewSaveState") : null;

        mMapView.onCreate(mapViewSaveState);

        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // A selection in the large pager pins that POI and scrolls the small strip to match,
            // but leaves the large pager alone since it is already there.
            public void onPageSelected(int position) {
                showPoi(mPagerAdapter.getCurrentItem(mViewPager.getCurrentItem()), true, false);
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        TypedValue typedValue = new TypedValue();
        getResources().getValue(com.sybelix.trainingplans.R.dimen.courseview_smallviewpager_margin, typedValue, true);
        // The dimension resource is read as a plain float divisor of the screen width; the adapter
        // uses the same divisor for the strip item width.
        float scaleValue = typedValue.getFloat();

        // Set a smaller margin on the viewpagers so the next and previous items are
        // visible
        int fragExtraMargin = 0 - (int) (ScreenUtil.getScreenSize(getContext()).x / scaleValue);
        // The negative margin equals one strip item's width, e.g. a 1080 px wide screen and a
        // divisor of 5.0 give -216 px, which pulls the neighbouring items into view.
        mSmallViewPager.setPageMargin(fragExtraMargin);
        // Keeps up to six pages on each side alive, so the overlapping neighbours are already laid
        // out when they become visible.
        mSmallViewPager.setOffscreenPageLimit(6);

        mSmallViewPager.setOnPageChangeListener(new mSmallViewPagerOnPageChangeListener());
        mSmallViewPager.setPageTransformer(true, new ScalePageTransformer());
        // The touch listener turns short taps into a jump to the tapped slot, on top of normal
        // swiping.
        mSmallViewPager.setOnTouchListener(new smallViewPagerOnInterceptTouchEvent());
        // Neither pager saves or restores its own page state; its pages come only from the
        // adapters that setPois installs.
        mViewPager.setSaveEnabled(false);
        mSmallViewPager.setSaveEnabled(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onFilterDialogDismissed(HashMap<Integer, Boolean> hashmap) {
        // Remembers the choices for the next dialog and lets the helper hide or show markers; the
        // dialog is only opened once mMapHelper is set, so the helper exists here.
        this.mFilteredHashMap = hashmap;
        this.mMapHelper.filterPoisForDisplay(hashmap);
    }

    @Override
    public void onInfoWindowClicked(EventRacesModel.PointOfInterestSummary pointOfInterestSummary) {
        this.showDetailFragment(pointOfInterestSummary, null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onMarkerClicked(EventRacesModel.PointOfInterestSummary pointOfInterestSummary) {
        showPoi(pointOfInterestSummary, true, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_filter) {
            // Without a helper, configureMap is tried. It only creates one once the map has
            // arrived, so before then pressing filter just shows the loading panel and opens
            // nothing.
            if (this.mMapHelper == null) {
                configureMap();
            }
            if (this.mMapHelper != null) {
                CourseViewFilterDialogFragment courseFilterDialog = new CourseViewFilterDialogFragment();
                courseFilterDialog.occupyList(this, getContext(), this.mFilteredHashMap, this.mMapHelper.getAllPoisForCurrentTrack());
                courseFilterDialog.show(getFragmentManager(), courseFilterDialog.getTag());
                AnalyticsWrapper.sendButtonPressEvent(getContext(), getString(nl.sybelix.common.R.string.analytics_button_press_course_map_view_filter));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mMapHelper != null)
            mMapHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapViewSaveState = new Bundle(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(mapViewSaveState);
        }
        outState.putBundle("mapViewSaveState", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMapView != null) {
            // configureMap needs the GoogleMap, so it runs in this callback once the map is ready.
            mMapView.getMapAsync(googleMap -> {
                this.mMap = googleMap;
                configureMap();
            });
        }
    }


    @Override
    public void pagerViewClicked(View view) {
        // The detail opened is the large pager's current POI; it is not looked up from the clicked
        // view.
        showDetailFragment(this.mPagerAdapter.getCurrentItem(this.mViewPager.getCurrentItem()), view);
    }

    private void configureMap() {
        // Shows the loading panel and hides the pager until setPois or displayError switches them
        // back.
        setBusyIndicator(true);
        if (mMap != null) {
            // Turns on the my-location layer only when GPS permission is already held; otherwise
            // it asks for permission and leaves the layer off.
            if (PermissionsManager.hasGPSPermissions(getContext())) {
                mMap.setMyLocationEnabled(true);
            } else {
                PermissionsManager.requestGPSPermissions(getActivity());
            }
            // Each run replaces any earlier helper, and the new one is wired to this fragment
            // before it is asked for the course.
            this.mMapHelper = new MapCourseHelper(mMapView, mMap, getActivity());
            this.mMapHelper.setListener(this);
            this.mMapHelper.setMapListeners();
            this.mMapHelper.getRaceCourse(-2, true);
            setMapPadding(true);
        }
    }

    private void setBusyIndicator(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // The error panel is hidden in both states; only displayError shows it.
        errorPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private void setMapPadding(boolean isPagerVisible) {
        if (mMap != null) {
            // 50 dp at the top and, while the pager is shown, 150 dp at the bottom keep the map UI
            // and camera framing out of those strips of the screen.
            int top = DpConverter.dpToPx(50);
            int bottom = isPagerVisible ? DpConverter.dpToPx(150) : 0;
            mMap.setPadding(0, top, 0, bottom);
        }

    }

    private class mSmallViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int position) {
            // A strip selection pins the POI and scrolls the large pager to it, but not the strip
            // itself.
            showPoi(mSmallPagerAdapter.getCurrentItem(position), false, true);
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    private class smallViewPagerOnInterceptTouchEvent implements View.OnTouchListener {

        /**
         * Every gesture callback except onFling reports the event as handled. So the detector
         * returns true for a tap release and false for a fling release, which leaves flings to the
         * pager.
         */
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        };

        private final GestureDetector gestureScanner = new GestureDetector(simpleOnGestureListener);

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Only a handled ACTION_UP within 500 ms of its down event counts as a tap; anything
            // else returns false so the pager handles it normally.
            if (gestureScanner.onTouchEvent(e)) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (e.getEventTime() - e.getDownTime() < 500) {
                        int divider = ScreenUtil.getScreenSize(getContext()).x;
                        int amountOnDisplayMultiplier = getResources()
                                .getInteger(R.integer.courseview_smallviewpager_amount_on_display);
                        // The screen is split into amountOnDisplayMultiplier equal slots and the
                        // tap's x picks one; amountOnDisplayPlus is the slot of the centred item,
                        // 2 when 5 are shown and 3 otherwise.
                        int amountOnDisplayPlus;
                        if (amountOnDisplayMultiplier == 5) {
                            amountOnDisplayPlus = 2;
                        } else {
                            amountOnDisplayPlus = 3;
                        }

                        int clickInt = (int) e.getX();
                        // E.g. a width of 1080, 5 slots and a tap at x 700 give 700 * 5 / 1080 =
                        // 3, so the strip moves 3 - 2 = 1 item right; a tap in slot 2 leaves it in
                        // place.
                        int positionClicked = (clickInt * amountOnDisplayMultiplier) / divider;

                        mSmallViewPager.setCurrentItem(
                                mSmallViewPager.getCurrentItem() + positionClicked - amountOnDisplayPlus, true);
                        if ((positionClicked - amountOnDisplayPlus) == 0) {
                            // Tapping the centred item opens the detail of the large pager's
                            // current POI, which showPoi keeps in step with the strip.
                            showDetailFragment(mPagerAdapter.getCurrentItem(mViewPager.getCurrentItem()), v);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private void showDetailFragment(EventRacesModel.PointOfInterestSummary pointOfInterestSummary, View view) {
        // Opens the detail screen only for POIs that have an image URL or a description; for the
        // rest nothing happens.
        if (pointOfInterestSummary != null) {
            if (pointOfInterestSummary.ImageUrl != null || pointOfInterestSummary.Description != null) {
                mFragmentListener.replaceFragment(R.id.main_activity_container, CourseViewDetailFragment.newInstance(pointOfInterestSummary));
            }
        }
    }

    private void showPoi(EventRacesModel.PointOfInterestSummary pointOfInterest, boolean scrollSmall, boolean scrollLarge) {
        // mSettingUi blocks the nested call that setCurrentItem causes through onPageSelected, so
        // a selection in one pager does not bounce back into showPoi.
        if (!this.mSettingUi) {
            Timber.d("Showing poi with id " + pointOfInterest);
            this.mSettingUi = true;
            this.mMapHelper.showMapPin(pointOfInterest.Id);
            // Only tour POIs are in the pagers, so a non-tour POI just gets its pin;
            // getIndexOfItem would otherwise fall back to index 0.
            if (scrollSmall && pointOfInterest.IncludeInTour) {
                this.mSmallViewPager.setCurrentItem(this.mSmallPagerAdapter.getIndexOfItem(pointOfInterest.Id));
            }
            if (scrollLarge && pointOfInterest.IncludeInTour) {
                this.mViewPager.setCurrentItem(mPagerAdapter.getIndexOfItem(pointOfInterest.Id));
            }
            this.mSettingUi = false;
        }
    }

    @Override
    public void setPois(List<EventRacesModel.PointOfInterestSummary> pointOfInterestSummaries) {
        // Leaves the loading state before building pages; addPoisToInterface may then switch to
        // the empty state through displayError(0).
        setBusyIndicator(false);
        addPoisToInterface(pointOfInterestSummaries);
    }


    private void addPoisToInterface(List<EventRacesModel.PointOfInterestSummary> pois) {
        // The previous list's markers are removed first, because filteredPois is overwritten next
        // and the fragment would lose track of them.
        removePois();
        this.filteredPois = pois;
        List<EventRacesModel.PointOfInterestSummary> tourOnlyPois = new ArrayList<>();
        for (EventRacesModel.PointOfInterestSummary pointOfInterest : this.filteredPois) {
            if (pointOfInterest.IncludeInTour) {
                tourOnlyPois.add(pointOfInterest);
            }
        }

        // With no tour POIs the pager and its bottom map padding go away, but both adapters are
        // still replaced with empty ones so old pages disappear.
        if (tourOnlyPois.isEmpty()) {
            this.displayError(0);
        } else {
            setMapPadding(true);
        }
        this.mPagerAdapter = new CourseViewPagerAdapter(getContext(), this, tourOnlyPois, false);
        this.mViewPager.setAdapter(this.mPagerAdapter);
        this.mSmallPagerAdapter = new CourseViewPagerAdapter(getContext(), this, tourOnlyPois, true);
        this.mSmallViewPager.setAdapter(this.mSmallPagerAdapter);

    }

    private void removePois() {
        if (this.filteredPois != null && !this.filteredPois.isEmpty()) {
            for (EventRacesModel.PointOfInterestSummary pointOfInterest : this.filteredPois) {
                if (pointOfInterest.Marker != null) {
                    pointOfInterest.Marker.remove();
                }
            }
        }

    }

    @Override
    public void setTracks(EventRacesModel racesResponse) {
        addTracksToNavList(racesResponse);
    }

    private void addTracksToNavList(@Nullable EventRacesModel racesResponse) {
        View view = getView();
        if (view == null) {
            return;
        }

        final List<EventRacesModel.EventRaceSummary> races = new ArrayList<>();

        // Only races whose encoded path decodes to at least two coordinates, enough for a line,
        // are offered; a null or empty response leaves the list empty and hides the spinner.
        if (racesResponse != null && racesResponse.Races != null && !racesResponse.Races.isEmpty()) {
            // Build race list, filter out races without track data
            for (EventRacesModel.EventRaceSummary race : racesResponse.Races) {
                if (race.PathEncoded != null
                        && CoordinateUtil.convertLatLngToCoordinate(PolylineUtil.decodePoly(race.PathEncoded)).size() >= 2) {
                    // Race has track data
                    races.add(race);
                }
            }
        }

        // If the spinner is not in the layout, nothing is shown or hidden.
        final Spinner raceSpinner = view.findViewById(R.id.course_view_spinner);
        final LinearLayout spinnerBackgroundLayout = view.findViewById(R.id.course_view_spinner_background);

        if (!races.isEmpty() && raceSpinner != null) {
            raceSpinner.setVisibility(View.VISIBLE);
            spinnerBackgroundLayout.setVisibility(View.VISIBLE);

            ArrayList<String> spinnerRaceNames = new ArrayList<>();

            for (EventRacesModel.EventRaceSummary raceSummary : races) {
                spinnerRaceNames.add(raceSummary.Name);
            }

            raceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the filtered races list, which matches the names list built
                    // from it in the same order.
                    EventRacesModel.EventRaceSummary raceSummary = races.get(position);
                    if (raceSummary != null) {
                        // Shows only the chosen race's course and toggles the notice for races
                        // whose course is kept secret.
                        mMapHelper.displaySingleRace(raceSummary.Id, true);
                        if (mHiddenCourseMessage != null) {
                            mHiddenCourseMessage.setVisibility(raceSummary.shouldKeepSecret()
                                    ? View.VISIBLE
                                    : View.GONE);
                        }

                    }
                    mCurrentlySelectedRacePosition = position;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            raceSpinner.setAdapter(new SharedSpinnerAdapter(getContext(), spinnerRaceNames,
                    R.layout.course_view_spinner_item, R.layout.shared_spinner_dropdown_item));

            // Reapplying the saved position makes a rebuilt spinner keep the chosen race rather
            // than jumping back to the first.
            if (mCurrentlySelectedRacePosition != -1) {
                raceSpinner.setSelection(mCurrentlySelectedRacePosition);
            }
        } else if (raceSpinner != null) {
            raceSpinner.setVisibility(View.GONE);
            spinnerBackgroundLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void displayError(int messageResId) {
        loadingPanel.setVisibility(View.GONE);
        this.mViewPager.setVisibility(View.GONE);
        // A zero message id means the empty state: no pager, no error text and no bottom padding.
        // Any other id shows that string in the error panel, hides the progress bar and keeps the
        // padding.
        if (messageResId == 0) {
            setMapPadding(false);
            errorPanel.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            setMapPadding(true);
            errorPanel.setVisibility(View.VISIBLE);
            ((TextView) errorPanel.findViewById(R.id.course_view_error_panel_text_view)).setText(messageResId);
        }
    }
}
