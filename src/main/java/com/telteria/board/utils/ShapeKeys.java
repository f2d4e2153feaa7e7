/*
 * Holds, as shared string constants, the keys that name shape properties: image source, text,
 * fill, stroke, position, size, font size, stroke width and angle.
 */
package com.telteria.board.utils;

/**
 * Declared final and made only of static constants, so it cannot be subclassed.
 */
public final class ShapeKeys {
    /** Image keys */
    public static final String SRC_KEY = "src";

    /** Text keys */
    public static final String TEXT_KEY = "text";

    /** Shared shape character keys */
    public static final String FILL_KEY = "fill";
    public static final String STROKE_KEY = "stroke";
    public static final String LEFT_KEY = "left";
    public static final String TOP_KEY = "top";
    public static final String HEIGHT_KEY = "height";
    public static final String WIDTH_KEY = "width";
    public static final String FONT_SIZE_KEY = "fontSize";
    public static final String STROKE_WIDTH_KEY = "strokeWidth";
    public static final String ANGLE_KEY = "angle";
}
