package com.dornevik.eventapp.config.models;

import java.util.List;

/**
 * Gson root of the event configuration (asset jsoncache/event_configuration_<id>, cache file and
 * event/configuration/{id}). A multi-event app carries one model per event in SubEvents.
 */
public class EventConfigurationModel {
    public AppConfigModel Configuration;

    public List<EventTileSummary> Tiles;
    public List<EventTileSummary> TilesParticipant;
    public List<EventTileSummary> TilesVolunteer;
    public List<EventTileSummary> TilesSeriesHome;

    /**
     * Custom drawer menus per view type; a null list keeps the standard drawer menu.
     */
    public List<EventTileSummary> MenuItems;
    public List<EventTileSummary> MenuItemsParticipant;
    public List<EventTileSummary> MenuItemsVolunteer;

    public List<EventCtaButtonSummary> CtaButtons;

    public List<EventConfigurationModel> SubEvents;
}
