/*
 * Passes search events that were submitted or hold at least three characters, so typing "ab"
 * passes only when submitted.
 */
package com.dornevik.eventapp.livetracking.fragments

import com.jakewharton.rxbinding2.support.v7.widget.SearchViewQueryTextEvent

import io.reactivex.functions.Predicate

object SearchQueryFilter : Predicate<SearchViewQueryTextEvent> {
    override fun test(searchEvent: SearchViewQueryTextEvent) = searchEvent.isSubmitted || searchEvent.queryText().length >= 3
}
