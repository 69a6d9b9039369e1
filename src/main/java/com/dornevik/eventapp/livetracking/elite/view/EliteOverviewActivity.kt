/*
 * Shows the elite participants of the current event and lets the user narrow the list by search
 * text or by category. The activity creates an EliteOverviewViewModel, binds it to the layout,
 * registers itself as its click listener and starts the fetch. All filtering is handed to the view
 * model, which rebuilds the bound list from its full copy each time. The search and filter menu
 * items are wired in onPrepareOptionsMenu. The back and up actions first close an open search and
 * reset the list before they leave the screen.
 */
package com.dornevik.eventapp.livetracking.elite.view

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem

import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.activities.BrowserActivity
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.livetracking.elite.viewmodel.EliteOverviewViewModel
import com.dornevik.eventapp.scorerun.R

import io.reactivex.android.schedulers.AndroidSchedulers

import nl.jalnedex.projectx.events.databinding.EliteOverviewActivityBinding
import nl.sybelix.common.ui.SimpleDividerItemDecoration

import timber.log.Timber

class EliteOverviewActivity : BaseActivity(), EliteOverviewViewModel.eliteViewModelListener {

    /**
     * Set in onPrepareOptionsMenu and null until the menu is prepared, so the back and up handlers
     * check it before use.
     */
    private var searchItem: MenuItem? = null

    lateinit var viewModel: EliteOverviewViewModel

    /**
     * Closing the search also restores the full list, since otherwise the view model keeps the
     * last filter.
     */
    private fun collapseSearchView() {
        searchItem?.collapseActionView()
        viewModel.resetFilters()
    }

    override fun onBackPressed() {
        // While the search field is open, back only closes it and clears the filter; a second back
        // leaves the activity.
        if (searchItem != null && searchItem!!.isActionViewExpanded) {
            collapseSearchView()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<EliteOverviewActivityBinding>(this, R.layout.elite_overview_activity)
        // The view model must exist and have this activity as its listener before the fetch
        // starts, so that row clicks reach onEliteClick.
        viewModel = EliteOverviewViewModel()
        binding.eliteOverviewViewModel = viewModel
        binding.eliteOverviewViewModel!!.setListener(this)
        binding.eliteOverviewViewModel!!.getElitesFromApi()
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.addItemDecoration(SimpleDividerItemDecoration(this))

        setTranslucentStatusFlag(true)
        setSupportActionBar(findViewById<Toolbar>(nl.jalnedex.projectx.events.R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.elite_overview_menu, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onEliteClick(registration: Registration?) {
        // A row without a registration is ignored rather than opening the browser.
        if (registration != null) {
            BrowserActivity.startEliteParticipant(this, registration!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow behaves like back: it closes an open search first, and otherwise
        // falls through to onBackPressed.
        if (item?.itemId == android.R.id.home) {
            if (searchItem != null && searchItem!!.isActionViewExpanded) {
                collapseSearchView()
                return true
            }
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        searchItem = menu?.findItem(R.id.elite_overview_search)
        val searchView = searchItem?.actionView as SearchView

        // Collapse the app bar while searching, expand it again afterwards.
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                findViewById<AppBarLayout>(nl.jalnedex.projectx.events.R.id.appbar).setExpanded(true, true)
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                findViewById<AppBarLayout>(nl.jalnedex.projectx.events.R.id.appbar).setExpanded(false, true)
                return true
            }

        })

        // queryTextChanges emits the current text on subscription, which is blank at first, so
        // filterList starts by resetting; after that each change refilters from the full list on
        // the main thread.
        RxSearchView.queryTextChanges(searchView)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { query -> viewModel.filterList(query.toString());
                            Timber.d(query.toString()) },
                        { error -> Timber.e(error) })

        val filterMenu = menu?.findItem(R.id.elite_overview_filter)

        filterMenu?.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Categories come from the loaded data, so before the fetch succeeds, or when no
                // registration has a category, the list is empty and no dialog opens.
                val categories = viewModel.getCategories()
                if (categories.isEmpty()) {
                    return false
                }

                // getCategories returns a fresh list, so appending here leaves the view model
                // alone, and the option always ends up last; for example [Men, Women] becomes
                // [Men, Women, All].
                categories.add("All")

                val builder = AlertDialog.Builder(this@EliteOverviewActivity)
                builder.setTitle("Select a Group Name")
                // -1 opens the dialog with nothing preselected; a pick applies at once and closes
                // the dialog, and a category filter replaces any search filter rather than
                // combining with it.
                builder.setSingleChoiceItems(categories.toTypedArray(), -1) { dialog, which ->
                    val result = categories[which]

                    if (result.isNotEmpty()) {
                        if (result == "All") {
                            viewModel.resetFilters()
                        } else {
                            viewModel.filterByCategory(result)
                        }
                    }
                    dialog.dismiss()
                }
                val dialog = builder.create()
                dialog.show()
                return true
            }
        })

        return super.onPrepareOptionsMenu(menu)
    }
}
