package nl.jalnedex.core.activity;

import nl.jalnedex.core.api.models.HexagonTile;
import nl.jalnedex.core.gis.Coordinate;
import nl.jalnedex.core.gis.CoordinateUtil;

public class HexagonMap
{
    /**
     * Works in degrees relative to the tile center. Mirroring the point into one quadrant leaves
     * two tests: a bounding rectangle, then the slanted edge from (0, 2·cornerTop) to (cornerLeft,
     * cornerTop).
     */
    public static boolean CoordInHex(Coordinate location, HexagonTile t)
    {
        // Compute hexagon dimensions around the tile center
        double cornerRadius = 0.5 * t.getRadius();

        // cos(π/6) ≈ 0.866 is the distance from the center to a flat side of a regular hexagon, as
        // a fraction of its corner radius.
        double cornerSideRadius = t.getRadius() * Math.cos(0.5 * Math.PI / 3.0);
        double cornerHeight = t.ratio * cornerSideRadius;

        double cornerTop = CoordinateUtil.Offset(t.getCenter(), 0.0, cornerRadius).Latitude - t.lat;
        double cornerLeft = CoordinateUtil.Offset(t.getCenter(), 90.0, cornerSideRadius - cornerHeight).Longitude - t.lng;

        // Distance of the test point to the tile center, mirrored into one quadrant
        double visualX = Math.abs(location.Longitude - t.lng);
        double visualY = Math.abs(location.Latitude - t.lat);

        boolean isInRect = visualX <= cornerLeft && visualY <= 2.0 * cornerTop;
        if (!isInRect)
        {
            return false;
        }

        // Point must lie below the slanted line
        // y = 2 * cornerTop - cornerTop * x / cornerLeft
        // 0 <= 2 * cornerTop * cornerLeft - cornerTop * x - cornerLeft * y

        boolean isRight = 2.0 * cornerTop * cornerLeft - cornerTop * visualX - cornerLeft * visualY >= 0.0;
        return isRight;
    }
}
