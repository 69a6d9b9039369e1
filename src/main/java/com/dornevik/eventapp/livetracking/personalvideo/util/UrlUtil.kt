/*
 * Adds a format=mpd-time-csf option to a video URL.
 */
package com.dornevik.eventapp.livetracking.personalvideo.util

object UrlUtil {
    fun prepareDashString(url:String): String {
        if (url.contains("filter")) {
            // Uses the text between the first '(' and first ')', e.g. "v(filter=x)" becomes
            // "v(filter=x,format=mpd-time-csf)".
            val filterType = url.substring(url.indexOf('(') + 1, url.indexOf(')'))
            return url.replace(filterType, "$filterType,format=mpd-time-csf");
        }
        return "$url(format=mpd-time-csf)";
    }
}
