package com.dornevik.eventapp.config.models;

import java.util.Date;

/**
 * The Configuration block of an event configuration: event data, feature switches and modes.
 */
public class AppConfigModel {
    public int Id;
    public String Name;
    public String City;
    public Date EventDateUtc;
    public Date LastModifiedUtc;
    public double Latitude;
    public double Longitude;

    public String TopPhotoUrl;
    public String MenuPhotoUrl;
    public String CourseMapsPreviewUrl;
    public String EventInfoUrl;
    public String EventResultsId;
    public String ResultsUrl;
    public String RegistrationUrl;
    public String SocialHashtag;
    public String LiveTrackingSponsorLogoUrl;
    public String LiveTrackingSponsorNavigateUrl;

    public Date LiveTrackingAvailableFromUtc;
    public Date LiveTrackingAvailableTillUtc;
    public Date RegistrationOpenTimeUtc;
    public Date RegistrationCloseTimeUtc;

    public int DefaultLCID;
    /**
     * 1 is metric.
     */
    public int UnitSystem;
    /**
     * 0 is Celsius.
     */
    public int TemperatureUnit;

    public String AndroidMessagingSenderID;
    public String NotificationHubName;
    public String NotificationHubKey;

    public boolean IsMultiEventApp;
    /**
     * Null when not configured: no featured event, and the default number of promoted events.
     */
    public Integer SeriesFeaturedEventId;
    public Integer SeriesNumberPromotedEvents;

    public AppEditionEnum AppEdition;
    public AccountMode FeatureAccountMode;
    public AppViewSelectionMode FeatureAppViewSelectionMode;
    public AppBibConnectMode FeatureBibConnectMode;
    public AppTilesDesignMode TilesDesignMode;

    public boolean RequireBibClaimForTrainingPlans;
    public boolean FeatureActivityTrackingEnabled;
    public boolean FeatureEventResultsEnabled;
    public boolean FeatureFacebookEnabled;
    public boolean FeatureLeaderboardEnabled;
    public boolean FeatureLiveVideoEnabled;
    public boolean FeatureNewsEnabled;
    public boolean FeaturePersonalPhotosEnabled;
    public boolean FeaturePersonalVideosEnabled;
    public boolean FeaturePhotosEnabled;
    public boolean FeatureSelfieEnabled;
    public boolean FeatureSocialSharingEnabled;
    public boolean FeatureTrainingPlansEnabled;
    public boolean FeatureTwitterEnabled;
    public boolean FeatureVideosEnabled;
    private boolean FeatureLiveTrackingEnabled;

    public boolean isFeatureLiveTrackingEnabled() {
        return FeatureLiveTrackingEnabled;
    }
}
