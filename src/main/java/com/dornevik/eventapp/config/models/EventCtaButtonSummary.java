package com.dornevik.eventapp.config.models;

import java.util.Date;

/**
 * A configured home call-to-action button, shown between VisibleFrom and VisibleTill to the view
 * type it is meant for (null: every view type).
 */
public class EventCtaButtonSummary {
    public String Caption;
    public String CustomUrl;
    public EventTileViewType VisibleForViewType;
    public Date VisibleFrom;
    public Date VisibleTill;
    public EventTileType TileTypeClickBehaviour;
}
