/*
 * Error fallback for a participant search stream: it logs the error, posts the no-network message
 * to the UI thread while the fragment is attached, and replaces the failure with an empty stream.
 */
package com.dornevik.eventapp.livetracking.fragments

import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.livetracking.models.FindParticipantsResponse

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import timber.log.Timber

class SearchParticipantsErrorHandler(val fragment: LiveTrackingOverviewFragment) : Function<Throwable, ObservableSource<out FindParticipantsResponse>> {
    override fun apply(error: Throwable): Observable<FindParticipantsResponse> {
        Timber.e(error)
        val activity = fragment.activity as BaseActivity?
        activity?.let {
            if (fragment.isAdded) {
                activity.runOnUiThread(NoNetworkResultRunnable(handler = this))
            }
        }
        // An empty Observable completes without items, so the error is not passed on.
        return Observable.empty()
    }
}
