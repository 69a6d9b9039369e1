/*
 * Shows live participant positions on a Google map in two modes. In overview mode, updateMarkers
 * draws an initials marker and an accuracy polyline for each participant, keyed by ExternalId. In
 * detail mode, updateSingleMarker keeps one named marker and polyline in step with EventBus
 * position updates filtered by the chip code from the arguments. The map arrives asynchronously
 * through getMapAsync, and configureMap then sets the padding, click listeners, course helper and
 * base marker options that the marker-adding paths depend on. currentFragment records which mode
 * ran last and steers the click handlers; the fragment listens on EventBus only between onStart
 * and onStop.
 */
package com.dornevik.eventapp.livetracking.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.ui.IconGenerator
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.livetracking.events.ParticipantToDisplayEvent
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.GetPositionResponse
import com.dornevik.eventapp.livetracking.models.LiveRacePosition
import com.dornevik.eventapp.livetracking.models.OverviewItemViewModel
import com.dornevik.eventapp.livetracking.models.ParticipantSummary
import com.dornevik.eventapp.maphelpers.MapCourseHelper
import com.dornevik.eventapp.util.MapUtil

import nl.jalnedex.core.gis.Coordinate
import nl.jalnedex.core.gis.CoordinateUtil
import nl.jalnedex.projectx.events.R
import nl.sybelix.common.converters.DpConverter
import nl.sybelix.common.util.PermissionsManager
import nl.sybelix.common.util.StringUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class LiveTrackingMapFragment : MapViewBaseFragment() {

    companion object {

        /**
         * Read by shouldCenterMarker as a boolean argument; newInstance never sets it, so it reads
         * false unless a caller adds it to the bundle.
         */
        const val KEY_CENTER_MARKER = "CENTER_MARKER"
        const val KEY_CHIPCODE = "CHIPCODE"

        /**
         * currentFragment starts at 0, which matches neither mode, so both click handlers do
         * nothing until a chip code argument or an update call sets a mode.
         */
        private const val FRAGMENT_OVERVIEW = 1
        private const val FRAGMENT_DETAIL = 2

        /**
         * The chip code stored here is read back in onViewCreated, which switches the fragment to
         * detail mode whenever it is non-null.
         */
        fun newInstance(registration: Registration): LiveTrackingMapFragment {
            val fragment = LiveTrackingMapFragment()
            val bundle = Bundle()
            bundle.putString(KEY_CHIPCODE, registration.Chipcode)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Only position updates whose chipCode equals this value reach updateSingleMarker.
     */
    private var chipCode: String? = null

    /**
     * Filled by configureMap with the marker_dot drawable scaled to a 24 dp square.
     */
    private var dotMarkerBitmap: Bitmap? = null
    /**
     * A single MarkerOptions builder is shared by every addMarker call; its title and position
     * setters change this one object, so each call overwrites the previous values. It stays null
     * until configureMap runs with an activity, and the marker paths dereference it with !!.
     */
    private var baseMarkerOptions: MarkerOptions? = null

    /**
     * Detail-mode polyline; it is created once and later only has its points replaced.
     */
    private var polyline: Polyline? = null

    private var marker: Marker? = null
    /**
     * Built on the first detail update, so the colour and name in the icon come from the first
     * registration that was shown.
     */
    private var markerIcon: BitmapDescriptor? = null

    private var map: GoogleMap? = null
    private var mapCourseHelper: MapCourseHelper? = null
    private var mapStatusListener: MapStatusListener? = null
    private var generator: IconGenerator? = null

    private var currentFragment: Int = 0

    /**
     * Overview markers and polylines, keyed by ExternalId. Every entry holds both objects so that
     * removal can clear both from the map.
     */
    private var mapItemsHashMap = HashMap<String, Pair<Marker, Polyline>>()

    /**
     * Removes each map object before dropping the references; replacing the HashMap alone would
     * leave the drawings on the map.
     */
    private fun clearMap() {
        for ((_, pair) in mapItemsHashMap) {
            pair.first.remove()
            pair.second.remove()
        }

        mapItemsHashMap = HashMap()
    }

    /**
     * Does nothing until the map has arrived. The 150 dp bottom padding keeps map controls and
     * centring clear of the area below the map.
     */
    private fun configureMap() {
        if (map != null) {
            map?.uiSettings?.isMyLocationButtonEnabled = false
            map?.setPadding(0, 0, 0, DpConverter.dpToPx(150))

            mapCourseHelper = MapCourseHelper(view?.findViewById<MapView>(R.id.liveTrackingMapView) as MapView,
                    map, activity)
            mapCourseHelper?.tryEnableLocation(true)

            mapCourseHelper?.getRaceCourse(EventRacesModel.TIMELINE, true)

            // The listener is told only from here, so it has to be set before configureMap runs or
            // it misses the callback.
            if (mapStatusListener != null && map != null) {
                mapStatusListener?.onMapInitialized()
            }

            // In overview mode the tapped marker is centred and its info window opened; returning
            // false also lets the map's default marker handling run.
            map?.setOnMarkerClickListener { marker ->
                if (currentFragment == FRAGMENT_OVERVIEW) {
                    map?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(marker.position.latitude, marker.position.longitude)))
                    marker.showInfoWindow()
                    return@setOnMarkerClickListener false

                } else if (currentFragment == FRAGMENT_DETAIL) {

                }

                false
            }

            // Finds the ExternalId by scanning the overview entries for the tapped marker, then
            // posts a display event for the tracked participant with that id. The return ends the
            // handler after the first match.
            map?.setOnInfoWindowClickListener { marker ->
                if (currentFragment == FRAGMENT_OVERVIEW) {
                    var externalId: String? = null
                    for ((key, value) in mapItemsHashMap) {
                        if (marker == value.first) {
                            externalId = key
                        }
                    }
                    externalId?.let { id ->
                        EventApp.getApp().liveTrackingManager.mCurrentlyTrackingParticipants.
                                forEach {
                                    if (it.ExternalId == id) {
                                        EventBus.getDefault().post(ParticipantToDisplayEvent(it.Chipcode, it.ExternalId, null))
                                        return@setOnInfoWindowClickListener
                                    }
                                }
                    }
                }
            }

            // The dot bitmap and the base options exist only if an activity is attached when the
            // map is configured.
            activity?.let {
                val markerSize = DpConverter.dpToPx(24)
                dotMarkerBitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(dotMarkerBitmap!!)

                val dotMarkerDrawable = resources.getDrawable(com.dornevik.eventapp.scorerun.R.drawable.marker_dot)
                dotMarkerDrawable.setBounds(0, 0, dotMarkerBitmap!!.width, dotMarkerBitmap!!.height)
                dotMarkerDrawable.draw(canvas)

                baseMarkerOptions = MarkerOptions()
                        .anchor(0.5f, 1f)
            }
        }
    }

    /**
     * The shared generator is recoloured on each call, so the colour persists into later icons.
     * The call requires onViewCreated to have created the generator, otherwise the !! throws.
     */
    private fun createBitmapDescriptor(color: Int, displayName: String): BitmapDescriptor {
        return generator?.run {
            setColor(color)
            BitmapDescriptorFactory.fromBitmap(makeIcon(displayName))
        }!!
    }

    /**
     * The segment spans the reported distance plus and minus its accuracy. For example, 1200 m
     * with 50 m accuracy draws the race course between 1150 m and 1250 m.
     */
    private fun createPolyLine(item: OverviewItemViewModel): Polyline {
        val polyline: Polyline

        val path = mapCourseHelper!!.run {
            val raceId = item.registration!!.RaceId
            val trackCourse = getTrackCourse(raceId, false)

            return@run CoordinateUtil.pathBetweenDistances(trackCourse,
                    item.livePosition!!.position!!.distanceFromStartInM - item.livePosition!!.position!!.accuracyInM,
                    item.livePosition!!.position!!.distanceFromStartInM + item.livePosition!!.position!!.accuracyInM)
        }

        // When no segment is found, an empty polyline is still added so the map entry always holds
        // a removable polyline.
        if (path != null && path.isNotEmpty()) {
            polyline = map!!
                    .addPolyline(PolylineOptions()
                    .addAll(CoordinateUtil.convertCoordinateToLatLng(path))
                    .color(item.registration!!.styleColor)
                    .width(DpConverter.dpToPx(5).toFloat())
                    .zIndex(25f))
        } else {
            polyline = map!!.addPolyline(PolylineOptions()
                    .color(item.registration!!.styleColor)
                    .width(DpConverter.dpToPx(5).toFloat())
                    .zIndex(25f))
        }

        return polyline
    }

    /**
     * onViewCreated passes true to run the full setup; onResume passes false, which only refreshes
     * the map reference.
     */
    private fun getMap(configureMap: Boolean) {
        val mapView = view?.findViewById<MapView>(R.id.liveTrackingMapView)

        mapView?.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mMap: GoogleMap) {
                this@LiveTrackingMapFragment.map = mMap

                if (configureMap) {
                    configureMap()
                }
            }
        })
    }

    /**
     * An empty id is logged and ignored; removing an unknown id is harmless because both removals
     * use safe calls.
     */
    private fun removeParticipantFromMap(externalId: String) {
        Timber.d("Removing marker for externalId %s", externalId)

        if (StringUtil.isNotNullOrEmpty(externalId)) {
            val eventHashMapPair = mapItemsHashMap[externalId]
            eventHashMapPair?.first?.remove()
            eventHashMapPair?.second?.remove()
            mapItemsHashMap.remove(externalId)
        }
    }


    /**
     * A missing position yields a null state, which is neither FINISHED nor DISQUALIFIED, so it
     * counts as displayable.
     */
    private fun shouldAddToMap(latestPosition: LiveRacePosition?): Boolean {
        return latestPosition?.position?.getState() != ParticipantSummary.State.FINISHED &&
                latestPosition?.position?.getState() != ParticipantSummary.State.DISQUALIFIED
    }

    /**
     * True only when the argument asks for centring and a detail marker already exists to centre
     * on.
     */
    private fun shouldCenterMarker(): Boolean {
        return arguments != null && arguments!!.getBoolean(KEY_CENTER_MARKER) && marker != null
    }

    /**
     * Applies one position in detail mode. It needs the map, a position, a tracked participant
     * with the same chip code and a non-zero coordinate, and returns early otherwise.
     */
    private fun updateSingleMarker(liveRacePosition: LiveRacePosition?) {
        if (map == null || liveRacePosition == null || liveRacePosition.position == null) {
            return
        }

        currentFragment = FRAGMENT_DETAIL
        var pathBetweenDistances: List<Coordinate>? = null

        val targetRegistration = EventApp.getApp().liveTrackingManager.mCurrentlyTrackingParticipants
                .firstOrNull { it.Chipcode != null && it.Chipcode == liveRacePosition.chipCode } ?: return

        val displayName = targetRegistration.DisplayName

        // Only the exact point (0, 0) is rejected; a position with just one zero coordinate
        // passes.
        val latLng = LatLng(liveRacePosition!!.position!!.latitude, liveRacePosition!!.position!!.longitude)
        if (latLng.longitude == 0.0 && latLng.latitude == 0.0) {
            return
        }

        mapCourseHelper!!.apply {
            val competitionRace = getTrackCourse(targetRegistration.RaceId, false)
            if (competitionRace != null) {
                pathBetweenDistances = CoordinateUtil.pathBetweenDistances(
                        competitionRace,
                        liveRacePosition.position!!.distanceFromStartInM - liveRacePosition.position!!.accuracyInM,
                        liveRacePosition!!.position!!.distanceFromStartInM + liveRacePosition!!.position!!.accuracyInM)
            }

            // When the race course is not shown, the marker is removed and nulled so it is
            // re-created below after the race has been drawn.
            if (!isRaceVisible(targetRegistration.RaceId)) {
                if (marker != null) {
                    marker?.remove()
                    marker = null
                }

                displaySingleRace(targetRegistration.RaceId, false)
            }
        }

        //TODO: Break out the marker icon logic
        if (latLng.latitude.isNaN()) return

        if (markerIcon == null) {
            markerIcon = createBitmapDescriptor(targetRegistration.styleColor, displayName)
        }

        // The marker is added on the first call; every later call moves and relabels the same
        // marker.
        if (marker == null) {
            marker = map!!.addMarker(baseMarkerOptions!!
                    .title(displayName)
                    .position(latLng)
                    .icon(markerIcon))
        }

        marker?.title = displayName
        marker?.position = latLng
        marker?.setIcon(markerIcon)

        // The first polyline appears only once a course segment has been computed. After that,
        // only its points are replaced.
        if (polyline == null) {
            if (pathBetweenDistances != null) {
                polyline = map!!.addPolyline(PolylineOptions()
                        .addAll(CoordinateUtil.convertCoordinateToLatLng(pathBetweenDistances))
                        .color(targetRegistration.styleColor)
                        .width(DpConverter.dpToPx(5).toFloat())
                        .zIndex(25f))
            }
        } else {
            var points = CoordinateUtil.convertCoordinateToLatLng(pathBetweenDistances)
            polyline!!.points = points
        }


        val mapView = view?.findViewById<MapView>(R.id.liveTrackingMapView)
        // Follows the participant at the current zoom level instead of a fixed one.
        MapUtil.tryMoveCamera(mapView, latLng, map!!.cameraPosition.zoom.toInt(), true)
    }

    /**
     * An EventBus subscriber. It acts only in detail mode with a chip code; matching positions are
     * applied in list order, so the last one in the response wins.
     */
    @Subscribe
    fun handlePositionUpdate(getPositionResponse: GetPositionResponse) {
        if (currentFragment == FRAGMENT_DETAIL && StringUtil.isNotNullOrEmpty(chipCode)) {
            getPositionResponse.LiveRacePositions
                    .filter { it.chipCode == chipCode }
                    .forEach { updateSingleMarker(it) }
        }
    }

    /**
     * Moves to a fixed zoom of 16, unlike the detail updates, which keep the current zoom.
     */
    fun moveCameraTo(position: LatLng) {
        MapUtil.tryMoveCamera(view?.findViewById<MapView>(R.id.liveTrackingMapView), position, 16, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.dornevik.eventapp.scorerun.R.layout.live_tracking_detail_map_fragment, container, false)
    }

    /**
     * clearMap removes only the overview entries; the detail marker and polyline stay on the map.
     */
    override fun onPause() {
        super.onPause()

        mapCourseHelper?.onPause()

        clearMap()
    }

    override fun onResume() {
        super.onResume()

        getMap(false)
    }

    /**
     * Registering in onStart and unregistering in onStop limits position updates to the time the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Arguments are read before getMap so the mode is set before the map can be configured. The
     * icon generator must exist before any marker update builds an icon.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {

            chipCode = this.getString(KEY_CHIPCODE)

            if (chipCode != null) {
                currentFragment = FRAGMENT_DETAIL
            }
        }

        generator = IconGenerator(context)
                .apply {
                    setTextAppearance(com.dornevik.eventapp.scorerun.R.style.WhiteText)
                }

        getMap(true)

        // With GPS permission already granted, the location button shows the my-location icon from
        // the start.
        if (PermissionsManager.hasGPSPermissions(context)) {
            view.findViewById<ImageView?>(R.id.liveTrackingMapCustomLocation)?.let {
                it.setImageDrawable(context!!.resources.getDrawable(com.dornevik.eventapp.scorerun.R.drawable.ic_my_location_white_24dp))
            }
        }

        // When location is enabled, a tap moves the map to the current location; otherwise the
        // icon is set and location is requested again.
        view.findViewById<ImageView?>(R.id.liveTrackingMapCustomLocation)?.let {
            it.setOnClickListener { _ ->

                if (mapCourseHelper != null && mapCourseHelper!!.isLocationEnabled) {
                    mapCourseHelper?.moveMapToCurrentLocation()
                } else {
                    val v = this@LiveTrackingMapFragment.view?.findViewById<ImageView?>(R.id.liveTrackingMapCustomLocation)
                    if (v != null) {
                        v.setImageDrawable(context!!.resources.getDrawable(com.dornevik.eventapp.scorerun.R.drawable.ic_my_location_white_24dp))
                    }
                    mapCourseHelper?.tryEnableLocation(true)
                }
            }
        }
    }

    fun setMapPaddingBottom(padding: Int) {
        // padding is the height that the bottom sheet covers, not a coordinate. A zero padding is
        // ignored. The padding is applied to the GoogleMap, with the other sides set to zero.
        if (view?.findViewById<MapView>(R.id.liveTrackingMapView) != null && padding != 0) {

            Timber.d("MapPadding: %s", padding)

            val mapView = view?.findViewById<MapView>(R.id.liveTrackingMapView)
            map?.setPadding(0, 0, 0, padding)
        }
    }

    /**
     * Takes effect only if set before configureMap runs, because onMapInitialized is called from
     * nowhere else.
     */
    fun setMapStatusListener(mapStatusListener: MapStatusListener) {
        this.mapStatusListener = mapStatusListener
    }

    /**
     * Centres on the detail marker at zoom 15 when the visibility hint changes. Unlike the other
     * camera moves, it passes false to tryMoveCamera.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (mapCourseHelper != null && map != null && shouldCenterMarker()) {
            val mapView = view?.findViewById<MapView>(R.id.liveTrackingMapView)
            MapUtil.tryMoveCamera(mapView, marker!!.position, 15, false)
        }
    }

    /**
     * Redraws the overview from a full list of participants. It returns if the map has not
     * arrived, and configures the map first if that has not happened yet.
     */
    fun updateMarkers(positionMap: List<OverviewItemViewModel>) {

        if (map == null) {
            return
        }

        currentFragment = FRAGMENT_OVERVIEW

        if (mapCourseHelper == null) {
            configureMap()
        }

        positionMap.forEach { participant ->

            val markerPosition = participant.livePosition

            // Unlike the detail path, a zero in either coordinate skips the participant here.
            if (markerPosition == null || markerPosition.position == null || markerPosition.position!!.longitude == 0.0
                    || markerPosition.position!!.latitude == 0.0) {
                return@forEach
            }

            val markerLatLng = LatLng(markerPosition.position!!.latitude, markerPosition.position!!.longitude)

            // An existing entry is removed before the participant is redrawn, so each update
            // replaces rather than duplicates. A finished or disqualified participant is removed
            // and not added back.
            if (mapItemsHashMap[participant.registration!!.ExternalId] != null) {
                removeParticipantFromMap(participant.registration!!.ExternalId)
            }

            //if participant finished or is dq'd, we don't want to show on map.
            if (!shouldAddToMap(markerPosition)) {
                return@forEach
            }

            // Reuses the shared base options; only the title and position are set here, and the
            // icon and anchor are applied to the marker afterwards.
            val marker = map!!.addMarker(baseMarkerOptions!!
                    .title(participant.registration!!.DisplayName)
                    .position(markerLatLng))

            val styleColor = participant.registration?.styleColor
            generator!!.let {
                it.setColor(styleColor!!)
                // The overview icon shows the registration's initials in its style colour, while
                // the detail icon shows the display name.
                marker.icon = BitmapDescriptorFactory.fromBitmap(it.makeIcon(participant.registration!!.Initials))
                marker.setAnchor(.5f, 1f)
            }

            val polyline = createPolyLine(participant)
            mapItemsHashMap[participant.registration!!.ExternalId] = Pair(marker, polyline)
        }


        // Show the route of each race that still has an unfinished participant, clear the others
        mapCourseHelper!!.mRacesForDisplay.values.forEach() { race ->
            var isRaceDisplayed = positionMap.any {
                // A race stays drawn while any participant in the list belongs to it and is not
                // FINISHED.
                it.registration?.RaceId == race.raceId && it.livePosition?.position?.getState() != ParticipantSummary.State.FINISHED
            }

            if (isRaceDisplayed) {
                mapCourseHelper?.displaySingleRace(race.raceId, false)
            } else {
                mapCourseHelper?.clearDrawnRoute(race.raceId)
            }
        }

        // Drops the entries of participants that are no longer tracked, removing their map objects
        // too. Iterator.remove allows deletion during the loop.
        val iterator = mapItemsHashMap.iterator()

        while (iterator.hasNext()) {
            val (externalId, pair) = iterator.next()

            if (!EventApp.getApp().liveTrackingManager.isBeingTracked(externalId)) {
                pair.first.remove()
                pair.second.remove()

                iterator.remove()
            }
        }
    }

    /**
     * Called once the map is configured, so the owner knows when map operations can begin.
     */
    interface MapStatusListener {
        fun onMapInitialized()
    }
}
