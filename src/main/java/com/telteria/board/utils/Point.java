package com.telteria.board.utils;

/**
 * A point on the board canvas; toString() gives the page's point literal, e.g. {x:10.0,y:20.0}.
 */
public class Point {
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "{x:" + x + ",y:" + y + "}";
    }
}
