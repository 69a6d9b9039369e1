// Stand-in for Google Analytics' Tracker (play-services-analytics, not served at a support-era
// version). Only the members the app calls. It keeps its settings and the hits handed to send(),
// each with the app and screen name current at that moment; nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private boolean mExceptionReporting;
    private boolean mAdvertisingIdCollection;
    private String mAppName;
    private String mScreenName;
    private final List<Map<String, String>> mSentHits = new ArrayList<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mAdvertisingIdCollection = enable;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("trackingId", mTrackingId);
        hit.put("appName", mAppName);
        hit.put("screenName", mScreenName);
        mSentHits.add(hit);
    }
}
