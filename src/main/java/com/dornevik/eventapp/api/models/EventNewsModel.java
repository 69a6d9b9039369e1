package com.dornevik.eventapp.api.models;

import java.util.Date;
import java.util.List;

/**
 * News, Facebook and Twitter updates and notifications of an event.
 */
public class EventNewsModel {
    public List<EventNewsItem> Items;

    public static class EventNewsItem {
        public String Title;
        public String Summary;
        public String Url;
        public String ImageUrl;
        public Date Date;
        public String Author;
        public String AuthorNickname;
        public String AuthorProfileImageUrl;
        public int LikeCount;
    }
}
