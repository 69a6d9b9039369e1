/*
 * Base fragment that relays its lifecycle callbacks to the MapView with id liveTrackingMapView in
 * its layout. Every callback looks the map up again in the current view, and the safe calls skip
 * the forward whenever no view exists. Subclasses need a layout that contains that id, and their
 * overrides must call super so the map keeps receiving these calls.
 */
package com.dornevik.eventapp.livetracking.map

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.google.android.gms.maps.MapView

import nl.jalnedex.projectx.events.R

open class MapViewBaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onDestroy()
    }

    override fun onDestroyView() {
        // The map is destroyed before super clears the fragment's view, while findViewById can
        // still reach it.
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onStart()
    }

    override fun onStop() {
        super.onStop()
        view?.findViewById<MapView>(R.id.liveTrackingMapView)?.onStop()
    }

    /**
     * The saved bundle here is the one filled in onSaveInstanceState, so the map gets back the
     * state it wrote there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MapView>(R.id.liveTrackingMapView)?.onCreate(savedInstanceState) // the map view only exists once the view is created
    }

    /** Fragment.requireView() of later fragment libraries, which support-fragment 28 lacks. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

}
