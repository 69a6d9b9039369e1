/*
 * Parses a small event configuration JSON through CacheManager's Gson reader and checks plain
 * fields, numeric enum codes, nested tiles, call-to-action buttons and sub-events. It also checks
 * that every tile type's serialized code equals its numeric value and is unique, which menu item
 * each tile type opens on click, and the role strings view types give for push notifications.
 */
package com.dornevik.eventapp.config.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

import nl.jalnedex.core.ui.Navigation.MenuItems;
import nl.sybelix.common.api.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The event configuration as the asset and cache file give it (CacheManager's Gson), and the
 * tile-to-menu mapping that tile clicks go through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventConfigurationModelTest {

    /**
     * Numeric codes map to enum constants (1 to Accountless, 2 to VerifyBibDobAndEmail, 13 to
     * LiveTracking and so on), LastModifiedUtc uses the /Date(milliseconds)/ form, and fields left
     * out, like MenuItems, test the defaults.
     */
    private static final String JSON = "{"
            + "\"Configuration\": {\"Id\": 42, \"Name\": \"City Run\", \"IsMultiEventApp\": true,"
            + " \"LastModifiedUtc\": \"/Date(1555322400000)/\", \"FeatureLiveTrackingEnabled\": true,"
            + " \"FeatureAccountMode\": 1, \"FeatureAppViewSelectionMode\": 1, \"FeatureBibConnectMode\": 2,"
            + " \"AppEdition\": 2, \"TilesDesignMode\": 1},"
            + "\"Tiles\": [{\"Id\": 5, \"Type\": 13, \"Size\": 2, \"ColumnSpan\": 6, \"LinkToEventId\": 7}],"
            + "\"CtaButtons\": [{\"Caption\": \"Go\", \"VisibleForViewType\": 0, \"TileTypeClickBehaviour\": 10}],"
            + "\"SubEvents\": [{\"Configuration\": {\"Id\": 7}}]"
            + "}";

    @Test
    public void readsTheConfigurationJson() {
        // The JSON is handed over as a byte stream, so the parser reads it as it would read a
        // file.
        EventConfigurationModel model = CacheManager.readFromJson(new ByteArrayInputStream(JSON.getBytes()), EventConfigurationModel.class);

        AppConfigModel config = model.Configuration;
        assertEquals(42, config.Id);
        // The /Date(...)/ value becomes that many milliseconds since the epoch.
        assertEquals(1555322400000L, config.LastModifiedUtc.getTime());
        assertTrue(config.isFeatureLiveTrackingEnabled());
        assertEquals(AccountMode.Accountless, config.FeatureAccountMode);
        assertEquals(AppViewSelectionMode.Enabled, config.FeatureAppViewSelectionMode);
        assertEquals(AppBibConnectMode.VerifyBibDobAndEmail, config.FeatureBibConnectMode);
        assertEquals(AppEditionEnum.AppEditionGold, config.AppEdition);
        assertEquals(AppTilesDesignMode.Gapless, config.TilesDesignMode);
        // Absent optional numbers stay null, so callers fall back to their defaults.
        assertNull(config.SeriesNumberPromotedEvents);
        assertFalse(config.FeatureNewsEnabled);

        EventTileSummary tile = model.Tiles.get(0);
        assertEquals(EventTileType.LiveTracking, tile.Type);
        // Size is compared with Normal's numeric value, not with the constant itself.
        assertEquals(EventTileSize.Normal.getValue(), tile.Size);
        // LinkToEventId is boxed, so a tile without a link reads null.
        assertEquals(Integer.valueOf(7), tile.LinkToEventId);

        EventCtaButtonSummary cta = model.CtaButtons.get(0);
        // VisibleForViewType 0 reads as Participant and click behaviour 10 as WebContent.
        assertEquals(EventTileViewType.Participant, cta.VisibleForViewType);
        assertEquals(EventTileType.WebContent, cta.TileTypeClickBehaviour);
        assertNull(model.MenuItems);
        // Sub-events nest full configuration models of the same shape.
        assertEquals(7, model.SubEvents.get(0).Configuration.Id);
    }

    @Test
    public void tileTypeCodesMatchTheirValues() throws Exception {
        // Collects each value, so a second type with the same number fails add().
        Set<Integer> values = new HashSet<>();
        for (EventTileType type : EventTileType.values()) {
            // Enum constants are public static fields, so getField finds each constant and its
            // @SerializedName.
            SerializedName name = EventTileType.class.getField(type.name()).getAnnotation(SerializedName.class);
            // The code Gson reads must be the decimal text of getValue(); the type name is the
            // failure message.
            assertEquals(type.name(), String.valueOf(type.getValue()), name.value());
            assertTrue(type.name(), values.add(type.getValue()));
        }
    }

    @Test
    public void tileTypesMapToTheScreenTheyOpen() {
        assertEquals(MenuItems.EventAbout, EventTileSummary.getMenuItemForTile(EventTileType.EventInfo));
        assertEquals(MenuItems.Workout, EventTileSummary.getMenuItemForTile(EventTileType.TrackActivity));
        assertEquals(MenuItems.Leaderboards, EventTileSummary.getMenuItemForTile(EventTileType.LeaderBoard));
        assertEquals(MenuItems.WebContent, EventTileSummary.getMenuItemForTile(EventTileType.WebContent));
        // Types that open no screen of their own, and a CTA without a click type.
        assertNull(EventTileSummary.getMenuItemForTile(EventTileType.Sponsor));
        assertNull(EventTileSummary.getMenuItemForTile(EventTileType.Profile));
        assertNull(EventTileSummary.getMenuItemForTile(null));
    }

    @Test
    public void viewTypesGiveTheirPushRoleTag() {
        assertEquals("participant", EventTileViewType.Participant.toNotificationString());
        // Volunteer gives volunteer, as Participant gives participant.
        assertEquals("volunteer", EventTileViewType.Volunteer.toNotificationString());
    }
}
