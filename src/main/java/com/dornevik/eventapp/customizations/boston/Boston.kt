package com.dornevik.eventapp.customizations.boston

import com.dornevik.eventapp.config.ConfigManager

/**
 * Boston has many specific layout changes
 * in the event tile and the app theme.
 * The application contains these specific changes in this "Boston" class
 * to separate the specific customizations.
 */
object Boston {

    private const val BOSTON_SERIES_ID = 3992
    private const val BOSTON_TEST_ID = 4209

    /**
     * True when the loaded configuration Id matches either the series id or the test id; every
     * Boston-specific change is gated on this check.
     */
    fun isBoston(): Boolean {

        if (ConfigManager.getInstance().parentModel.Configuration.Id == BOSTON_SERIES_ID) {
            return true
        }

        if (ConfigManager.getInstance().parentModel.Configuration.Id == BOSTON_TEST_ID) {
            return true
        }

        return false
    }
}
