package com.dornevik.eventapp.config.models;

import com.dornevik.eventapp.homescreen.TileUtil;

import nl.jalnedex.core.ui.Navigation.MenuItems;

/**
 * One home-screen tile or custom drawer entry. Position and span are in grid cells: 12 columns
 * wide (see TileUtil.calculateTile).
 */
public class EventTileSummary {
    /**
     * Also used as the menu item id of a custom drawer entry.
     */
    public int Id;
    public String Title;
    public String Description;
    public String Url;
    public String ImageUrl;
    public EventTileType Type;
    /**
     * 1 fits the whole image; any other value crops it to fill the tile.
     */
    public int ImageSizeMode;
    public int RowStart;
    public int RowSpan;
    public int ColumnStart;
    public int ColumnSpan;
    /**
     * One of the EventTileSize values.
     */
    public int Size;
    /**
     * For ExploreMoreEvents tiles: the event to switch to.
     */
    public Integer LinkToEventId;

    /**
     * The screen a tile of this type opens, from TileUtil's MAP_MENU_ITEMS. Null for a null type
     * and for types that open no screen of their own (Sponsor, Weather, CountDown, ...).
     */
    public static MenuItems getMenuItemForTile(EventTileType type) {
        return type == null ? null : new TileUtil().getMAP_MENU_ITEMS().get(type.getValue());
    }
}
