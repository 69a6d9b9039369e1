/*
 * Holds one EventRacesModel for the current event in a process-wide object and loads it from
 * EventInfoServiceApi when it is first requested. getEventRacesModel returns the cached model or
 * calls getRace. getRace caches the result, tells the optional listener and posts the model on the
 * default EventBus. Failures are logged and reported through onError. reset clears the cache and
 * fetches again without a listener, so the new model reaches callers only through the bus.
 * getRaceSummary returns null until a fetch has succeeded.
 */
package com.dornevik.eventapp.maphelpers

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventInfoServiceApi
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import nl.sybelix.common.api.ApiCallback
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

object EventRacesModelHelper {

    private var eventRacesModel: EventRacesModel? = null

    fun getEventRacesModel(listener: listener?) {
        if (eventRacesModel == null) {
            getRace(listener)
        } else {
            listener?.onSuccess(eventRacesModel!!)
        }
    }

    fun getRaceSummary(raceId: Int): EventRacesModel.EventRaceSummary? =
        eventRacesModel?.getRaceById(raceId)

    fun reset() {
        eventRacesModel = null
        getRace(null)
    }

    private fun getRace(listener: listener?) {
        // Throws if the app has no event id yet, so callers must set one before the first fetch.
        val eventId = EventApp.getApp().eventId!!
        EventInfoServiceApi.GetEventTracks(eventId, object : ApiCallback<EventRacesModel>() {
            override fun onSuccess(model: EventRacesModel) {
                eventRacesModel = model
                listener?.onSuccess(model)
                // Feeds OverviewCourseMapCard.handleEventRacesUpdate, also after reset's listener-less refetch.
                EventBus.getDefault().post(model)
            }

            override fun onFailure(error: Throwable) {
                Timber.e("Could not get races: %s", error)
                listener?.onError()
            }
        })
    }

    interface listener {
        fun onSuccess(model: EventRacesModel)
        fun onError()
    }
}
