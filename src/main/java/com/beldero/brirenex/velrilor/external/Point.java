package com.beldero.brirenex.velrilor.external;

/**
 * A dot of the gesture grid: x is its column, y its row.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        return y * 31 + x;
    }
}
