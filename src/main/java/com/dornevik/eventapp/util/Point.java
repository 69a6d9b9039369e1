package com.dornevik.eventapp.util;

/**
 * A point on the screen in (fractional) pixels.
 */
public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The offset from this point to (x, y): positive when (x, y) lies right of or below it.
     */
    public Point diff(float x, float y) {
        return new Point(x - this.x, y - this.y);
    }
}
