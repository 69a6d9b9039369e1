/*
 * Loads the event's elite registrations and keeps two lists: the full set of row view models and
 * the observable list the screen binds to. Every filter clears the bound list, refills it from the
 * full set and removes the rows that don't match, so filters never stack and the latest one wins.
 * Config-backed images, the row layout and click forwarding are exposed as bindable properties.
 * Clicks go to the listener that the activity sets.
 */
package com.dornevik.eventapp.livetracking.elite.viewmodel

import android.databinding.BaseObservable
import android.databinding.Bindable
import android.databinding.ObservableArrayList
import android.databinding.ObservableBoolean

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventApiClient
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.scorerun.R
import com.dornevik.eventapp.util.databinding.recyclerview.ClickHandler
import com.dornevik.eventapp.util.databinding.recyclerview.ItemBinder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class EliteOverviewViewModel : BaseObservable() {

    private var listener: EliteOverviewViewModel.eliteViewModelListener? = null

    /**
     * Replaced only on a successful fetch and empty until then, so filters and categories yield
     * nothing before data arrives.
     */
    private var unfilteredItems: List<EliteItemViewModel> = emptyList()

    @Bindable
    fun getEliteItemViewModels(): List<EliteItemViewModel> = items

    val showProgress = ObservableBoolean()

    /**
     * Holds only instances taken from unfilteredItems, which lets removeAll drop rows by matching
     * those same objects.
     */
    private val items = ObservableArrayList<EliteItemViewModel>()

    final val eventLogo: String
        @Bindable
        get() {
            // Read from the configuration on each access rather than cached.
            val configManager = ConfigManager.getInstance()
            return configManager.eventConfigurationModel.Configuration.MenuPhotoUrl
        }

    final val toolbarBackground: String
        @Bindable
        get() {
            val configManager = ConfigManager.getInstance()
            return configManager.eventConfigurationModel.Configuration.TopPhotoUrl
        }

    final val itemBinder: ItemBinder<EliteItemViewModel>
        @Bindable
        get() = object : ItemBinder<EliteItemViewModel> {
            // Every row uses the same layout, whatever the model.
            override fun getLayoutRes(model: EliteItemViewModel): Int {
                return R.layout.elite_overview_list_item
            }

            // Data-binding id of the list item's view model variable
            override fun getBindingVariable(model: EliteItemViewModel): Int {
                return 11
            }
        }

    final val clickHandler: ClickHandler<EliteItemViewModel>
        @Bindable
        get() = object : ClickHandler<EliteItemViewModel> {
            override fun onClick(model: EliteItemViewModel) {
                // Without a listener the click is dropped.
                listener?.onEliteClick(model.registration)
            }
        }

    fun setListener(eliteOverviewActivity: eliteViewModelListener) {
        listener = eliteOverviewActivity
    }

    fun getElitesFromApi() {
        showProgress.set(true)
        val eventApiClient = EventApiClient.getLiveService()
        val app = EventApp.getApp()
        val eventId = app.eventId

        // The request runs on the io scheduler, and results are handled on the main thread, where
        // the bound list is changed; on error the spinner is hidden and the previous list stays as
        // it was.
        eventApiClient.getEliteParticipants(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            showProgress.set(false)
                            unfilteredItems = response.Registrations.map { EliteItemViewModel(it) }
                            items.clear()
                            items.addAll(unfilteredItems)
                            // Notifies observers of the bindable property with this id once the
                            // list is rebuilt.
                            notifyPropertyChanged(12)
                        },
                        { error ->
                                showProgress.set(false)
                                Timber.e(error)
                        })
    }

    fun resetFilters() {
        items.clear()
        items.addAll(unfilteredItems)
        notifyPropertyChanged(12)
    }


    fun filterByCategory(categoryName: String) {
        items.clear()
        items.addAll(unfilteredItems)

        // The comparison ignores case, so "Elite Men" matches "elite men"; rows with no
        // registration or no category are always removed.
        val toRemove = unfilteredItems.filterNot { it.registration?.CategoryInRace?.toLowerCase() == categoryName.toLowerCase() }
        items.removeAll(toRemove)

        notifyPropertyChanged(12)
    }

    fun filterList(query: String) {
        if (query.isBlank()) {
            resetFilters()
            return
        }

        items.clear()
        items.addAll(unfilteredItems)

        // A row stays if its name contains the query ignoring case, or if its bib contains it
        // exactly; for the query "an", "Anna" stays because "anna" contains "an".
        val toRemove = unfilteredItems.filterNot {
            it.registration?.DisplayName?.toLowerCase()?.contains(query.toLowerCase()) == true ||
            it.registration?.Bibtag?.contains(query) == true
        }

        items.removeAll(toRemove)

        notifyPropertyChanged(12)
    }

    fun getCategories(): ArrayList<String> {
        // Distinct non-null categories in order of first appearance, copied into a new ArrayList
        // that the caller may extend.
        val categories = unfilteredItems.mapNotNull { it.registration }.mapNotNull { it.CategoryInRace }.distinct()
        return ArrayList(categories)
    }

    interface eliteViewModelListener {
        fun onEliteClick(registration: Registration?)
    }
}
