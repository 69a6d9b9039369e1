package nl.jalnedex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.CoreTestApp;
import nl.jalnedex.core.gis.Coordinate;
import nl.jalnedex.core.gis.CoordinateUtil;
import nl.sybelix.common.api.models.HardloopspelTegelModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tile game: which tile a position is in (tiles from the asset), the standings and the
 * distance gained in a tile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TileGameTest {
    // Tile 1's centre in assets/hardloopspel/hexagons.json; tile 3 is its neighbour to the east.
    private static final Coordinate CENTER = new Coordinate(52.101014, 5.185547);

    private static HardloopspelTegelModel.HardloopspelTegelPositie positie(int positie, double km, boolean isIk, Integer badge) {
        HardloopspelTegelModel.HardloopspelTegelPositie p = new HardloopspelTegelModel.HardloopspelTegelPositie();
        p.Positie = positie;
        p.Kilometers = km;
        p.IsIk = isIk;
        p.PositieBadge = badge;
        return p;
    }

    private static HardloopspelTegelModel standings() {
        HardloopspelTegelModel model = new HardloopspelTegelModel();
        model.Tegel = new HardloopspelTegelModel.HardloopspelTegel();
        model.Tegel.Id = 1;
        model.Klassement = new ArrayList<>();
        model.Klassement.add(positie(1, 10, false, 1));
        model.Klassement.add(positie(2, 6, true, null));
        model.Klassement.add(positie(3, 3, false, 2));
        return model;
    }

    @Test
    public void standingsGiveThePositionAKilometerTotalReaches() {
        HexagonState state = new HexagonState(BaseApplication.getBaseApp(), null, standings());
        assertEquals(1, state.getPositie(11));
        assertEquals(2, state.getPositie(7));
        assertEquals(3, state.getPositie(5));
        assertEquals(0, state.getPositie(1));
        // The king is at 1, so position 2 does not take the crown; nobody is plus king.
        assertFalse(state.isTegelkoning(2));
        assertTrue(state.isTegelkoning(1));
        assertTrue(state.isPluskoning(3));
        state.afstandInTegel = 750;
        assertEquals(6.75, state.getMijnKm(), 1e-9);
    }

    @Test
    public void positionsAreFoundInTheirTileAndDistanceCountsInside() {
        HardloopspelManager manager = BaseApplication.getBaseApp().getHardloopspelManager();
        manager.ensureHardloopspelDataLoaded();
        assertEquals(1, manager.findHexByCoord(CENTER).id);
        assertEquals(3, manager.findHexByCoord(CoordinateUtil.Offset(CENTER, 90, 4330)).id);
        assertNull(manager.findHexByCoord(new Coordinate(50.0, 4.0)));
        // The outline's first corner lies a tile radius north of the centre.
        Coordinate corner = manager.findHexById(1).getVertices().iterator().next();
        assertEquals(2500, CoordinateUtil.distance(CENTER, corner), 5);

        manager.loadTegelstand(standings());
        // The first point in the tile counts when the step is under 50 m; then every step does.
        manager.handleNewDataPoint(new DataPoint(CENTER.Latitude, CENTER.Longitude, 0, 5, 10, 30, 0), 30);
        manager.handleNewDataPoint(new DataPoint(CENTER.Latitude + 0.001, CENTER.Longitude, 0, 5, 40, 110, 0), 80);
        HexagonState state = manager.getCurrentHexagonState();
        assertEquals(1, state.getHexagon().id);
        assertEquals(6.11, state.getMijnKm(), 1e-9);
    }
}
