/*
 * Describes a map tile shaped as a hexagon around a center point and computes its six corners.
 * Each corner is placed at a bearing of 0, 60, 120, 180, 240 or 300 degrees from the center, with
 * north at 0. The north and south corners sit at the full 2500 m radius, and the other four are
 * pulled inward by the tile's ratio. Offsets in meters are turned into degree offsets using the
 * meters per degree measured at the center.
 */
package nl.jalnedex.core.api.models;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.gis.Coordinate;
import nl.jalnedex.core.gis.CoordinateUtil;

public class HexagonTile {

    public int id;
    public String name;
    public float lat;
    public float lng;
    /**
     * Fraction by which the four side corners are pulled toward the center; 0 keeps all six
     * corners at the full radius.
     */
    public float ratio;

    public Coordinate getCenter() {
        return new Coordinate(lat, lng);
    }

    public Iterable<Coordinate> getVertices() {

        Coordinate center = getCenter();

        List<Coordinate> vertices = new ArrayList<>();
        // Indexes 1 to 6 give the corners clockwise from north, so the list always holds six
        // non-null corners.
        for (int i = 1; i <= 6; i++) {
            vertices.add(GetHexagonVertex(center, getRadius(), ratio, i));
        }

        return vertices;
    }

    /**
     * Fixed radius in meters for every tile, whatever its data.
     */
    public float getRadius() {
        return 2500.0f;
    }

    private static Coordinate GetHexagonVertex(Coordinate center, double radius, double ratio, int vertexIndex) {
        // Example with ratio 0.2: corners 2, 3, 5 and 6 lie at 2500 − 0.2 × 2500 = 2000 m, while
        // corners 1 and 4 stay at 2500 m.
        int angleDegrees = 0;
        if (vertexIndex == 1) {
            angleDegrees = 0;
        }
        else if (vertexIndex == 2) {
            angleDegrees = 60;
            radius -= (ratio * radius);
        }
        else if (vertexIndex == 3) {
            angleDegrees = 120;
            radius -= (ratio * radius);
        }
        else if (vertexIndex == 4) {
            angleDegrees = 180;
        }
        else if (vertexIndex == 5) {
            angleDegrees = 240;
            radius -= (ratio * radius);
        }
        else if (vertexIndex == 6) {
            angleDegrees = 300;
            radius -= (ratio * radius);
        }
        else {
            // Only an index outside 1 to 6 reaches this, and getVertices never passes one.
            return null;
        }
        return OffsetWithBearing(center, radius, angleDegrees);
    }

    // Offsets a coordinate by a distance in meters, using the meters per 0.001 degree around the start point
    private static Coordinate OffsetWithBearing(Coordinate start, double distanceInMeters, int degrees)
    {
        Coordinate tempCoordinate = new Coordinate(start.Latitude + 0.001, start.Longitude);

        // Multiplying the distance for a 0.001 degree step by 1000 gives the distance per whole
        // degree at this latitude, measured for north and for east separately.
        double distanceVertical = CoordinateUtil.distance(
                start,
                tempCoordinate) * 1000.0f;

        tempCoordinate = new Coordinate(start.Latitude, start.Longitude + 0.001);

        double distanceHorizontal = CoordinateUtil.distance(
                start,
                tempCoordinate) * 1000.0f;

        // Lat
        double northMeters = Math.cos(degrees * Math.PI / 180.0) * distanceInMeters;

        // Example at bearing 60 and 2000 m: north is cos 60 × 2000 = 1000 m and east is sin 60 ×
        // 2000 ≈ 1732 m, each divided by its per-degree distance to get a degree offset.
        double lat = northMeters / distanceVertical;

        // Lon
        double eastMeters = distanceInMeters * Math.sin(degrees * Math.PI / 180.0);

        double lon = eastMeters / distanceHorizontal;

        return new Coordinate(start.Latitude + lat, start.Longitude + lon);
    }
}
