/*
 * Maps navigation menu entries to Android menu resource ids, picks the configured custom menu list
 * for the viewer role held in the app view settings, and builds the label shown for a menu tile.
 * The role lookup and the event configuration are both read on each call to getCustomMenuItems, so
 * results follow whatever the config manager currently holds. Labels come from the tile's own
 * title first and fall back to a string chosen by tile type.
 */
package com.dornevik.eventapp.homescreen

import android.content.Context
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.appviewselector.AppViewTypeSettings
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.config.models.EventTileType
import com.dornevik.eventapp.config.models.EventTileViewType
import com.dornevik.eventapp.scorerun.R
import nl.jalnedex.core.ui.Navigation
import nl.sybelix.common.util.StringUtil

object MenuUtil {
    /**
     * Filled once in init with twelve entries; a menu item with no entry gives null on lookup, and
     * the map is public and mutable, so callers can change it.
     */
    val navigationMap = HashMap<Navigation.MenuItems, Int>()

    init {
        navigationMap[Navigation.MenuItems.EventInformation] = R.id.nav_home
        navigationMap[Navigation.MenuItems.LiveTracking] = R.id.nav_live_tracking
        navigationMap[Navigation.MenuItems.EventCourseMap] = R.id.nav_course_map
        navigationMap[Navigation.MenuItems.EventLatestUpdates] = R.id.nav_news
        navigationMap[Navigation.MenuItems.Facebook] = R.id.nav_facebook
        navigationMap[Navigation.MenuItems.Twitter] = R.id.nav_twitter
        navigationMap[Navigation.MenuItems.Workout] = R.id.nav_workout
        navigationMap[Navigation.MenuItems.TrainingPlans] =
            R.id.nav_training_plan
        navigationMap[Navigation.MenuItems.Leaderboards] = R.id.nav_leaderboards
        navigationMap[Navigation.MenuItems.EventResults] =
            R.id.nav_event_results
        navigationMap[Navigation.MenuItems.Settings] = R.id.nav_settings
        navigationMap[Navigation.MenuItems.TakeSelfie] = R.id.nav_event_cam
    }

    /**
     * Returns the menu list for the current role only, or null when that role's list is null or
     * empty or the role is none of the three handled here.
     */
    fun getCustomMenuItems(context: Context): List<EventTileSummary>? {
        val config: ConfigManager = ConfigManager.getInstance()
        val viewModel = config.eventConfigurationModel

        val type = AppViewTypeSettings.getEventTileViewType(context)
        // Each role checks its own list with no fallback: a Volunteer with an empty
        // MenuItemsVolunteer gets null even when MenuItems is filled.
        if (type == EventTileViewType.Participant && viewModel.MenuItemsParticipant != null && !viewModel.MenuItemsParticipant.isEmpty()) {
            return viewModel.MenuItemsParticipant
        }

        if (type == EventTileViewType.Volunteer && viewModel.MenuItemsVolunteer != null && !viewModel.MenuItemsVolunteer.isEmpty()) {
            return viewModel.MenuItemsVolunteer
        }

        // Spectators use the general MenuItems list rather than a role-specific one.
        if (type == EventTileViewType.Spectator && viewModel.MenuItems != null && !viewModel.MenuItems.isEmpty()) {
            return viewModel.MenuItems
        }

        return null
    }

    /**
     * Never returns null; an empty string means no label could be derived.
     */
    fun getMenuItemStringForCustomMenu(
        context: Context,
        eventTileSummary: EventTileSummary
    ): String {
        // A non-empty configured title takes precedence over any type-based default.
        if (StringUtil.isNotNullOrEmpty(eventTileSummary.Title)) {
            return eventTileSummary.Title
        }
        // A tile with neither title nor type gets an empty label.
        if (eventTileSummary.Type == null) {
            return ""
        }
        // The null check just above means the non-null assertion cannot fail on this path.
        return when (eventTileSummary.Type!!) {
            EventTileType.EventInfo -> {
                context.getString(nl.sybelix.common.R.string.event_home)
            }
            EventTileType.CourseMap -> {
                context.getString(nl.sybelix.common.R.string.course_map)
            }
            EventTileType.News -> {
                context.getString(nl.sybelix.common.R.string.latest_updates)
            }
            // Sponsor, Selfie and ExploreMoreEvents read strings from this app's resources, while
            // the other localized labels come from the common library's resources.
            EventTileType.Sponsor -> {
                context.getString(R.string.event_course_map_poi_sponsor)
            }
            EventTileType.Photos -> {
                context.getString(nl.sybelix.common.R.string.event_photos)
            }
            EventTileType.Videos -> {
                context.getString(nl.sybelix.common.R.string.event_videos)
            }
            EventTileType.Facebook -> {
                context.getString(nl.sybelix.common.R.string.facebook)
            }
            EventTileType.Twitter -> {
                context.getString(nl.sybelix.common.R.string.twitter)
            }
            // Weather, EliteBios and BibClaimWizard return fixed English text, so these labels are
            // not localized through getString.
            EventTileType.Weather -> {
                "Weather"
            }
            // WebContent, CountDown and AppRating give an empty label, the same result as the else
            // branch for unlisted types.
            EventTileType.WebContent -> {
                ""
            }
            EventTileType.Profile -> {
                context.getString(nl.sybelix.common.R.string.profile)
            }
            EventTileType.TrainingPlans -> {
                context.getString(nl.sybelix.common.R.string.training_plans)
            }
            EventTileType.LiveTracking -> {
                context.getString(nl.sybelix.common.R.string.live_tracking)
            }
            EventTileType.TrackActivity -> {
                context.getString(nl.sybelix.common.R.string.workout)
            }
            EventTileType.CountDown -> {
                ""
            }
            EventTileType.Selfie -> {
                context.getString(R.string.selfie_title_label)
            }
            EventTileType.AppRating -> {
                ""
            }
            EventTileType.ExploreMoreEvents -> {
                context.getString(R.string.event_home_multi_explore_all_events)
            }
            EventTileType.EliteBios -> {
                "Elite bios"
            }
            EventTileType.BibClaimWizard-> {
                "Claim your bib"
            }
            else -> ""
        }
    }
}
