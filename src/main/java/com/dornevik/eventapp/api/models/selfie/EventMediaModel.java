package com.dornevik.eventapp.api.models.selfie;

/**
 * The selfie overlays of an event.
 */
public class EventMediaModel {
    public EventMediaSummary[] Items;

    public static class EventMediaSummary {
        public String LinkUrl;
        public String PreviewUrl;
    }
}
