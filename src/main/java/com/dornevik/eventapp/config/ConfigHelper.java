/*
 * Names the config cache file by the MD5 of the configuration URL for the event id, so ConfigApi
 * and ConfigManager agree.
 */
package com.dornevik.eventapp.config;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.api.CacheManager;

class ConfigHelper {

    static String getCacheFileName() {
        return CacheManager.generateMD5("https://api.events.example/event/configuration/" + String.valueOf(EventApp.getApp().getContext().getResources().getInteger(R.integer.config_event_id)));
    }

}
