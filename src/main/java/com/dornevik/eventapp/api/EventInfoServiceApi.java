/*
 * Static wrappers around the Call-returning methods of EventInfoService, one per method;
 * getEventConfig has none. Each wrapper builds the Call from EventApiClient.getEventInfoService(),
 * enqueues it asynchronously with the given ApiCallback, and returns it. The caller can use that
 * Call to cancel. A Retrofit Call can be enqueued only once, so a retry needs clone().
 * EventApiClient.init must have run before any wrapper is called.
 */
package com.dornevik.eventapp.api;

import com.dornevik.eventapp.api.models.EventMediaModel;
import com.dornevik.eventapp.api.models.EventNewsModel;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;

import nl.sybelix.common.api.ApiCallback;

import retrofit2.Call;

public class EventInfoServiceApi
{
    /**
     * Returns immediately; the response or failure reaches the callback later, on Android's main
     * thread under Retrofit's default executor.
     */
    public static Call<EventNewsModel> GetEventFacebookUpdates(int eventId, ApiCallback<EventNewsModel> callback)
    {
        Call<EventNewsModel> call = EventApiClient.getEventInfoService().GetEventFacebookUpdates(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventNewsModel> GetEventNewsUpdates(int eventId, ApiCallback<EventNewsModel> callback)
    {
        Call<EventNewsModel> call = EventApiClient.getEventInfoService().GetEventNewsUpdates(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventMediaModel> GetEventPhotos(int eventId, ApiCallback<EventMediaModel> callback)
    {
        Call<EventMediaModel> call = EventApiClient.getEventInfoService().GetEventPhotos(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventRacesModel> GetEventTracks(int eventId, ApiCallback<EventRacesModel> callback)
    {
        Call<EventRacesModel> call = EventApiClient.getEventInfoService().GetEventTracks(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventNewsModel> GetEventTwitterUpdates(int eventId, ApiCallback<EventNewsModel> callback)
    {
        Call<EventNewsModel> call = EventApiClient.getEventInfoService().GetEventTwitterUpdates(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventMediaModel> GetEventVideos(int eventId, ApiCallback<EventMediaModel> callback)
    {
        Call<EventMediaModel> call = EventApiClient.getEventInfoService().GetEventVideos(eventId);
        call.enqueue(callback);

        return call;
    }

    /**
     * The Refresh wrappers hit the same paths as their Get counterparts and differ only in the
     * Cache-Control header the interface method sends.
     */
    public static Call<EventNewsModel> RefreshEventFacebookUpdates(int eventId, ApiCallback<EventNewsModel> callback)
    {
        Call<EventNewsModel> call = EventApiClient.getEventInfoService().RefreshEventFacebookUpdates(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventNewsModel> RefreshEventNewsUpdates(int eventId, ApiCallback<EventNewsModel> callback)
    {
        Call<EventNewsModel> call = EventApiClient.getEventInfoService().RefreshEventNewsUpdates(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventMediaModel> RefreshEventPhotos(int eventId, ApiCallback<EventMediaModel> callback)
    {
        Call<EventMediaModel> call = EventApiClient.getEventInfoService().RefreshEventPhotos(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventNewsModel> RefreshEventTwitterUpdates(int eventId, ApiCallback<EventNewsModel> callback)
    {
        Call<EventNewsModel> call = EventApiClient.getEventInfoService().RefreshEventTwitterUpdates(eventId);
        call.enqueue(callback);

        return call;
    }

    public static Call<EventMediaModel> RefreshEventVideos(int eventId, ApiCallback<EventMediaModel> callback)
    {
        Call<EventMediaModel> call = EventApiClient.getEventInfoService().RefreshEventVideos(eventId);
        call.enqueue(callback);

        return call;
    }

    /**
     * Notifications have only this wrapper because EventInfoService declares no Refresh variant
     * for them.
     */
    public static Call<EventNewsModel> getEventNotifications(int eventId, ApiCallback<EventNewsModel> callback)
    {
        Call<EventNewsModel> call = EventApiClient.getEventInfoService().getEventNotifications(eventId);
        call.enqueue(callback);

        return call;
    }
}
