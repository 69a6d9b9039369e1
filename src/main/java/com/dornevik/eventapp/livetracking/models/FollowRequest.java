/*
 * Options sent when following a participant. The constructor sets only the push-notification flag
 * and leaves the others at false or null until assigned.
 */
package com.dornevik.eventapp.livetracking.models;

@SuppressWarnings("WeakerAccess")
public class FollowRequest {
    public boolean ShareFacebookPost;
    public String FacebookWelcomeText;
    public String FacebookAccessToken;
    public String TwitterOAuthSecret;
    public String TwitterOAuthToken;
    public Boolean ShareTwitterUpdate;
    public Boolean SharePushNotification;
    public String PreferredLcid;

    public FollowRequest(Boolean useGcm) {
        SharePushNotification = useGcm;
    }
}
