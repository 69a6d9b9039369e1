/*
 * Logs each search-view query event as an Answers search event carrying the query text, without
 * changing the event itself.
 */
package com.dornevik.eventapp.livetracking.fragments

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.SearchEvent
import com.jakewharton.rxbinding2.support.v7.widget.SearchViewQueryTextEvent

import io.reactivex.functions.Consumer

object SearchQueryLogger : Consumer<SearchViewQueryTextEvent> {
    override fun accept(eventForLog: SearchViewQueryTextEvent) {
        Answers.getInstance()
                .logSearch(SearchEvent()
                        .putQuery(eventForLog.queryText().toString() + "")
                )
    }
}
