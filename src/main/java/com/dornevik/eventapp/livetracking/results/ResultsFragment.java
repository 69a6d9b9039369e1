/*
 * Shows the event's overall results grouped by race, adds the results of followed and tracked
 * participants, and offers a name-or-bib search for logged-in users. onResume either fetches the
 * overall results or rebinds the cached response. setResultsUi builds one ResultsAdapter section
 * per race and then requests personal results, which are inserted into those sections when they
 * arrive. Search swaps the overall list for a second list fed by performSearch, and back or
 * collapsing the search item swaps it back. The three network calls are kept in fields so onStop
 * can cancel any still pending.
 */
package com.dornevik.eventapp.livetracking.results;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventLiveServiceApi;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.api.models.results.GetOverallResultsResponse;
import com.dornevik.eventapp.api.models.results.GetPersonalResultsResponse;
import com.dornevik.eventapp.api.models.results.GetSearchResultsResponse;
import com.dornevik.eventapp.api.models.results.ParticipantResult;
import com.dornevik.eventapp.api.models.results.RaceResults;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.fragments.BrowserFragment;
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.dornevik.eventapp.livetracking.settings.StringableRegistration;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.ui.adapters.SeparatedResultsListAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.util.StringUtil;

import retrofit2.Call;

/**
 * Acts as the header click listener; the fragment passes itself to each
 * SeparatedResultsListAdapter it builds.
 */
public class ResultsFragment extends BaseFragment implements ResultsHeaderAdapter.HeaderClickListener {

    /**
     * Kept as a field so a later onResume can rebind without refetching; it stays null until the
     * first successful load.
     */
    private GetOverallResultsResponse mResultsOverallResponse;

    private ListView mListView;
    private View mNoResultsView;
    private LinearLayout mProgressContainer;
    private LinearLayout mResultListContainer;
    private LinearLayout mSearchHelpContainer;
    private ListView mSearchListView;
    private SeparatedResultsListAdapter separatedListAdapter;
    private SeparatedResultsListAdapter separatedSearchListAdapter;
    private Call getResulstsByExternalIdCall;
    private Call getResultsCall;
    private Call getResulstsByNameOrBibCall;
    // Advanced on every search; only the newest search's reply is shown.
    private int mSearchGeneration;
    private Button seeAllResultsButton;
    private MenuItem mSearchItem;


    /**
     * Gathers the external ids of followed registrations and of participants the tracking manager
     * currently tracks, letting the set drop duplicates, and asks for all their personal results
     * in one call.
     */
    private void getLiveTrackingParticipantsResults() {

        List<StringableRegistration> registrations = LiveTrackingSettings.getFollowingRegistrations(EventApp.getApp().getEventId());
        // Without a stored following list nothing is requested, even when participants are being
        // tracked.
        if (registrations == null)
            return;

        final Set<String> externalIds = new HashSet<>();
        for (StringableRegistration registration : registrations) {

            externalIds.add(registration.externalId);
        }

        List<Registration> trackedParticipants = EventApp.getApp().getLiveTrackingManager().mCurrentlyTrackingParticipants;
        for (Registration participant : trackedParticipants) {

            externalIds.add(participant.ExternalId);
        }

        // An empty id set skips the request entirely.
        if (externalIds.size() != 0) {

            final int eventConfigurationId = ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id;
            getResulstsByExternalIdCall = EventLiveServiceApi.getResultsByExternalId(eventConfigurationId, externalIds, new ApiCallback<GetPersonalResultsResponse>() {

                @Override
                public void onFailure(Throwable t) {

                }

                @Override
                public void onSuccess(GetPersonalResultsResponse response) {

                    List<ParticipantResult> trackedParticipantResults = response.Results;
                    // Each result goes to the overall list's sectioned adapter, which already
                    // exists because this request is only made at the end of setResultsUi.
                    for (ParticipantResult p : trackedParticipantResults) {

                        separatedListAdapter.insert(p);
                    }
                }
            });
        }
    }

    private void getResultsList() {

        showProgress(true);
        final int eventConfigurationId = ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id;

        getResultsCall = EventLiveServiceApi.getResults(eventConfigurationId, new ApiCallback<GetOverallResultsResponse>() {

            @Override
            public void onFailure(Throwable t) {

                showProgress(false);
                mNoResultsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(GetOverallResultsResponse response) {

                showProgress(false);
                // The response is stored before the UI is built, so a later onResume reuses it.
                mResultsOverallResponse = response;
                setResultsUi();
            }
        });
    }

    private void hideSearch() {

        mResultListContainer.setVisibility(View.VISIBLE);
        mSearchListView.setVisibility(View.INVISIBLE);
        mSearchHelpContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Called on every text change as well as on submit, so typing issues one request per
     * keystroke.
     */
    private void performSearch(final String query) {

        // An empty query returns before anything changes, so clearing the field leaves the last
        // results and any pending call in place.
        if (StringUtil.isNullOrEmpty(query))
            return;

        showProgress(true);

        final int eventConfigurationId = ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id;
        // Cancelling the previous request keeps at most one search call in flight.
        if (getResulstsByNameOrBibCall != null)
            getResulstsByNameOrBibCall.cancel();
        // Example: typing "an" then "ann" gives generations 1 and 2; if the reply for 1 still
        // arrives, 1 differs from 2 and that reply is dropped.
        final int generation = ++mSearchGeneration;
        getResulstsByNameOrBibCall = EventLiveServiceApi.getResultsByNameOrBib(eventConfigurationId, query, new ApiCallback<GetSearchResultsResponse>() {

            @Override
            public void onFailure(Throwable t) {

                // Also skips an older call that was cancelled for the same query.
                if (generation != mSearchGeneration)
                    return;
                showProgress(false);
                showNoSearchResults();
            }

            @Override
            public void onSuccess(GetSearchResultsResponse response) {

                // isAdded matters because getContext, which each new ResultsAdapter needs, returns
                // null once the fragment has left its activity.
                if (!isAdded() || generation != mSearchGeneration)
                    return;

                mSearchHelpContainer.setVisibility(View.INVISIBLE);
                showProgress(false);
                // Builds a fresh sectioned adapter for each reply, so earlier search results are
                // replaced rather than merged.
                separatedSearchListAdapter = new SeparatedResultsListAdapter(ResultsFragment.this);
                for (RaceResults result : response.RaceResults) {

                    ResultsAdapter resultsAdapter = new ResultsAdapter(getContext(), result);
                    separatedSearchListAdapter.addSection(result, resultsAdapter);
                }

                mSearchListView.setAdapter(separatedSearchListAdapter);
            }
        });
    }

    /**
     * Creates new adapters from the cached response every time it runs, then starts the
     * personal-results request.
     */
    private void setResultsUi() {

        // An absent or empty race list only shows the no-results view and leaves the list and
        // button as they were.
        if (mResultsOverallResponse == null || mResultsOverallResponse.RaceResults == null || mResultsOverallResponse.RaceResults.size() == 0) {
            mNoResultsView.setVisibility(View.VISIBLE);
            return;
        }

        mNoResultsView.setVisibility(View.INVISIBLE);

        if (StringUtil.isNullOrEmpty(mResultsOverallResponse.ResultsUrl)) {

            seeAllResultsButton.setVisibility(View.INVISIBLE);
        } else {

            seeAllResultsButton.setVisibility(View.VISIBLE);
            // The URL is read at click time from the response cached at that moment.
            seeAllResultsButton.setOnClickListener(v -> mFragmentListener.replaceFragment(R.id.main_activity_container, BrowserFragment.newInstance(getString(nl.sybelix.common.R.string.results), mResultsOverallResponse.ResultsUrl, false)));
        }

        separatedListAdapter = new SeparatedResultsListAdapter(this);
        for (RaceResults result : mResultsOverallResponse.RaceResults) {

            ResultsAdapter resultsAdapter = new ResultsAdapter(getContext(), result);
            separatedListAdapter.addSection(result, resultsAdapter);
        }

        mListView.setAdapter(separatedListAdapter);

        getLiveTrackingParticipantsResults();

        if (mResultsOverallResponse.RaceResults == null && mResultsOverallResponse.RaceResults.isEmpty()) {
            mNoResultsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These checks cover a reply that arrives after the fragment is detached, when getString would
     * throw.
     */
    private void showNoSearchResults() {

        if (getActivity() == null || !isAdded())
            return;

        mSearchHelpContainer.setVisibility(View.VISIBLE);
        ((TextView) mSearchHelpContainer.findViewById(R.id.results_search_header_text)).setText(getString(R.string.event_timing_live_tracking_no_search_results));
    }

    private void showParticipantDetail(ParticipantResult participantResult) {

        if (participantResult != null) {
            mFragmentListener.replaceFragment(R.id.main_activity_container, ParticipantDetailFragment.Companion.newResultInstance(participantResult.Registration, participantResult, null));
        }
    }

    private void showProgress(boolean visible) {

        mProgressContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Search mode starts by showing the help text; a successful performSearch reply hides it
     * again.
     */
    private void showSearch() {

        showSearchHelp();
        mResultListContainer.setVisibility(View.INVISIBLE);
        mSearchListView.setVisibility(View.VISIBLE);

        AnalyticsWrapper.sendButtonPressEvent(getContext(), getString(nl.sybelix.common.R.string.analytics_button_press_personal_results_search));
    }

    private void showSearchHelp() {
        mSearchHelpContainer.setVisibility(View.VISIBLE);
        ((TextView) mSearchHelpContainer.findViewById(R.id.results_search_header_text)).setText(getString(R.string.event_timing_live_tracking_search_header));
    }

    /*
     *    Overrides
     */

    @Override
    public int getActionBarConfig() {
        return 2;
    }

    @Override
    public String getActionBarTitle() {

        return getString(nl.sybelix.common.R.string.results);
    }

    @Override
    public Toolbar getToolbar() {

        View v = getView();
        if (v != null) {
            return (Toolbar) v.findViewById(R.id.shared_toolbar);
        }
        return null;
    }

    /**
     * Consumes back only while the search list is showing; collapsing the item also runs the
     * collapse listener.
     */
    public boolean onBackPressed() {

        if (mSearchListView.getVisibility() == View.VISIBLE) {

            mSearchItem.collapseActionView();
            hideSearch();
            return true;
        }

        return false;
    }

    /**
     * Race header clicks arrive here; a race without a results URL does nothing.
     */
    @Override
    public void onClick(String resultsWebsiteUrl) {

        if (StringUtil.isNotNullOrEmpty(resultsWebsiteUrl)) {
            mFragmentListener.replaceFragment(R.id.main_activity_container, BrowserFragment.newInstance(getString(nl.sybelix.common.R.string.results), resultsWebsiteUrl, false));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps items from an earlier inflation out of this menu.
        menu.clear();
        inflater.inflate(R.menu.results_fragment_menu, menu);

        mSearchItem = menu.findItem(R.id.search_results);
        final SearchView searchView = (SearchView) mSearchItem.getActionView();

        final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

            public boolean onQueryTextChange(String newText) {

                performSearch(newText);
                // Returning false leaves the SearchView's own handling of the event in place.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {

                performSearch(query);
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setQueryHint(getString(nl.sybelix.common.R.string.search));

        mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                mActionBarFragmentListener.setTitle(getString(nl.sybelix.common.R.string.live_tracking));
                hideSearch();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // Search is only for logged-in users; anyone else is sent to onboarding, and
                // returning false keeps the action view collapsed.
                if (EventApp.getApp().isLoggedIn()) {

                    mActionBarFragmentListener.setTitle("");
                    AnalyticsWrapper.sendButtonPressEvent(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_personal_results_search));
                    showSearch();
                    return true;
                }

                startActivity(new Intent(getContext(), OnboardingActivity.class));
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.results_fragment, container, false);
        setTranslucentStatusBar(false);

        AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_personal_results));

        mProgressContainer = (LinearLayout) view.findViewById(R.id.results_fragment_loading_container);
        mResultListContainer = (LinearLayout) view.findViewById(R.id.results_list_container);
        mListView = (ListView) view.findViewById(R.id.results_list);
        mSearchListView = (ListView) view.findViewById(R.id.results_search_list);
        seeAllResultsButton = (Button) view.findViewById(R.id.results_see_all_results_button);
        mSearchHelpContainer = (LinearLayout) view.findViewById(R.id.results_search_help);
        mNoResultsView = view.findViewById(R.id.results_loading_or_error_text);

        // Both lists share this listener; their adapters mix race headers with results, and only
        // ParticipantResult items open the detail screen.
        AdapterView.OnItemClickListener itemClickListener = (parent, view1, position, id) -> {

            Object item = ((SeparatedResultsListAdapter) parent.getAdapter()).getItem(position);
            if (item instanceof ParticipantResult) {

                showParticipantDetail((ParticipantResult) item);
            }
        };

        mSearchListView.setOnItemClickListener(itemClickListener);
        mListView.setOnItemClickListener(itemClickListener);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Enabling the options menu here is what leads to onCreateOptionsMenu wiring up the search
        // item.
        setHasOptionsMenu(true);

        // Only a resume without a cached response fetches; later ones rebind the stored response,
        // so results are not refreshed while this fragment instance lives.
        if (mResultsOverallResponse == null) {

            getResultsList();
            return;
        } else
            setResultsUi();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Each pending request is cancelled when the fragment stops; the next onResume either
        // rebinds the cached response or starts a fresh fetch.
        if (getResulstsByExternalIdCall != null)
            getResulstsByExternalIdCall.cancel();

        if (getResultsCall != null)
            getResultsCall.cancel();

        if (getResulstsByNameOrBibCall != null)
            getResulstsByNameOrBibCall.cancel();
    }
}
