/*
 * Builds an ACTION_SEND intent that shares a JPEG file, with the event's configured hashtag as
 * text.
 */
package com.dornevik.eventapp.selfies.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.config.ConfigManager;

import java.io.File;

public class ShareHelper {

    public static Intent createShareImageIntent(Context context, File file) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // Lets the receiving app read the content URI placed in EXTRA_STREAM.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String hashtag = "#" + ConfigManager.getInstance().getEventConfigurationModel().Configuration.SocialHashtag;
        shareIntent.putExtra(Intent.EXTRA_TEXT, hashtag);
        // The authority is the package name plus a fixed suffix and must match the provider's
        // declared authority, or getUriForFile throws IllegalArgumentException.
        Uri uri =
                SelfieFileProvider.getUriForFile(context,
                        EventApp.getApp().getApplicationContext().getPackageName() + ".selfies.helpers.SelfieFileProvider",
                        file);
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        return  shareIntent;
    }
}
