/*
 * Declares the Retrofit endpoints for event data. Each method is a GET under the main base URL,
 * with the event id substituted into the path. Most endpoints come in Get/Refresh pairs on the
 * same path that differ only in the Cache-Control header. The Get side sends a fixed number; the
 * Refresh side sends "0" or no header. getEventConfig alone returns an RxJava Observable; the rest
 * return Call.
 */
package com.dornevik.eventapp.api;

import com.dornevik.eventapp.api.models.EventMediaModel;
import com.dornevik.eventapp.api.models.EventNewsModel;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface EventInfoService
{
    /**
     * The Observable return type relies on the RxJava2CallAdapterFactory that EventApiClient
     * registers; the request runs on subscription.
     */
    @GET("event/configuration/{eventId}")
    @Headers("Cache-Control: 900")
    Observable<EventConfigurationModel> getEventConfig(@Path("eventId") int eventId);

    @GET("event/facebookupdates/{id}")
    @Headers("Cache-Control: 1800")
    Call<EventNewsModel> GetEventFacebookUpdates(@Path("id") int eventId);

    /**
     * Unlike GetEventFacebookUpdates, this variant adds no Cache-Control header of its own;
     * RefreshEventTwitterUpdates does the same.
     */
    @GET("event/facebookupdates/{id}")
    Call<EventNewsModel> RefreshEventFacebookUpdates(@Path("id") int eventId);

    @GET("event/twitterupdates/{id}")
    @Headers("Cache-Control: 1800")
    Call<EventNewsModel> GetEventTwitterUpdates(@Path("id") int eventId);

    @GET("event/twitterupdates/{id}")
    Call<EventNewsModel> RefreshEventTwitterUpdates(@Path("id") int eventId);

    @GET("event/newsupdates/{id}")
    @Headers("Cache-Control: 28800")
    Call<EventNewsModel> GetEventNewsUpdates(@Path("id") int eventId);

    /**
     * The news, photo and video Refresh variants send Cache-Control "0" instead of their Get
     * counterparts' fixed values.
     */
    @GET("event/newsupdates/{id}")
    @Headers("Cache-Control: 0")
    Call<EventNewsModel> RefreshEventNewsUpdates(@Path("id") int eventId);

    @GET("event/photos/{id}")
    @Headers("Cache-Control: 28800")
    Call<EventMediaModel> GetEventPhotos(@Path("id") int eventId);

    @GET("event/photos/{id}")
    @Headers("Cache-Control: 0")
    Call<EventMediaModel> RefreshEventPhotos(@Path("id") int eventId);

    @GET("event/videos/{id}")
    @Headers("Cache-Control: 28800")
    Call<EventMediaModel> GetEventVideos(@Path("id") int eventId);

    @GET("event/videos/{id}")
    @Headers("Cache-Control: 0")
    Call<EventMediaModel> RefreshEventVideos(@Path("id") int eventId);

    /**
     * Tracks and notifications have a single variant, with no Refresh counterpart.
     */
    @GET("event/races/{eventId}")
    @Headers("Cache-Control: 7200")
    Call<EventRacesModel> GetEventTracks(@Path("eventId") int eventId);

    @GET("event/notifications/{eventId}")
    @Headers("Cache-Control: 600")
    Call<EventNewsModel> getEventNotifications(@Path("eventId") int eventId);
}
