package com.dornevik.eventapp.api.models;

import java.util.List;

/**
 * Photos or videos of an event. For YouTube videos ExternalId is the video id.
 */
public class EventMediaModel {
    public List<EventMediaItem> Items;

    public static class EventMediaItem {
        public String Title;
        public String LinkUrl;
        public String PreviewUrl;
        public String ExternalId;
    }
}
