/*
 * Resolves a Firebase Dynamic Link from an incoming intent asynchronously, switches the current
 * event when the link carries an event id, and recreates the activity so it reloads for that
 * event. An absent link is ignored, and lookup failures and bad ids are only logged.
 */
package com.dornevik.eventapp.util.firebase;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.multi.MultiEventManager;

import java.util.List;

import timber.log.Timber;

public class DeepLinkWrapper {

    public static void tryHandleDeepLink(final BaseActivity activity, Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(data -> {
                    Uri link = data != null ? data.getLink() : null;
                    if (link == null) {
                        return;
                    }

                    // A link with two path segments carries an event id; switch to that event
                    List<String> pathSegments = link.getPathSegments();
                    // For example a path "/event/42" gives segments ["event", "42"] and event id
                    // 42, while "/event/abc" fails to parse and leaves the event unchanged.
                    if (pathSegments.size() == 2) {
                        try {
                            MultiEventManager.changeEventId(activity, Integer.parseInt(pathSegments.get(1)));
                            // The activity is recreated only after the id has been stored.
                            activity.recreate();
                        } catch (NumberFormatException e) {
                            Timber.e(e);
                        }
                    }

                    Timber.d(link.toString());
                })
                .addOnFailureListener(e -> Timber.e(e));
    }
}
