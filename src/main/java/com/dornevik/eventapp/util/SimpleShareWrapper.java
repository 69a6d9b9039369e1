package com.dornevik.eventapp.util;

import android.app.Activity;
import android.content.Intent;

import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.StringFormatter;

public class SimpleShareWrapper {

    /**
     * Opens the share sheet with a link to the event, in the form DeepLinkWrapper opens (the event
     * id as the second path segment). The name is the subject and the title of the share sheet.
     */
    public static void share(Activity activity, int eventId, String eventName) {
        String url = StringFormatter.fromResource(activity, R.string.share_event_url).with("eventId", eventId).format();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, eventName);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, eventName));
    }
}
