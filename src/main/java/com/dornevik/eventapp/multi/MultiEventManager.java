/*
 * Switches the app to another event in a multi-event setup. changeEventId stores the new id, which
 * also records it as visited. It then resets live-tracking follow registrations and the race
 * model, sets notifications up again and finally reports the user's role to analytics.
 */
package com.dornevik.eventapp.multi;

import android.content.Context;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.config.appviewselector.AppViewTypeSettings;
import com.dornevik.eventapp.config.models.EventTileViewType;
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper;
import com.dornevik.eventapp.notifications.NotificationWrapper;

import nl.sybelix.common.AnalyticsSettings;

public class MultiEventManager {

    public static void changeEventId(Context context, int id) {
        MultiEventSettingsHelper.setCurrentMultiEventId(context, id);

        EventApp.getApp().getLiveTrackingManager().resetFollowingRegistrations();
        EventRacesModelHelper.INSTANCE.reset();

        NotificationWrapper.getInstance().setupNotifications();

        trySendUserRoleAnalytics(context);
    }

    /**
     * Reports a role only for the Spectator, Participant and Volunteer tile types; a null type or
     * any other value returns without sending anything.
     */
    private static void trySendUserRoleAnalytics(Context context) {
        EventTileViewType tileViewType = AppViewTypeSettings.INSTANCE.getEventTileViewType(context);
        if (tileViewType == null) {
            return;
        }

        String role;
        switch (tileViewType) {
            case Spectator:
                role = "Spectator";
                break;
            case Participant:
                role = "Participant";
                break;
            case Volunteer:
                role = "Volunteer";
                break;
            default:
                return;
        }

        AnalyticsSettings.setUserRole(context, role);
    }
}
