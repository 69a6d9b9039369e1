/*
 * Runs on the UI thread after a participant search fails, showing the no-network message through
 * the fragment's showNoResults.
 */
package com.dornevik.eventapp.livetracking.fragments

import com.dornevik.eventapp.scorerun.R

class NoNetworkResultRunnable(private val handler: SearchParticipantsErrorHandler): Runnable {
    override fun run() {
        val fragment = handler.fragment
        // getString needs an attached fragment, so a detached one is skipped.
        if (!fragment.isAdded) return
        val noConnectionMessage = fragment.getString(R.string.event_timing_live_tracking_no_network)
        fragment.showNoResults(noConnectionMessage)
    }
}
