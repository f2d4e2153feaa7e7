package com.telteria.board.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

/**
 * Size and colour conversions between the app and the board page, and the application Context.
 */
public class BoardUtil {

    /**
     * dp to px, rounded to whole pixels.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * density() + 0.5f);
    }

    /**
     * px to dp. Uses the system density, so it works before any Context exists.
     */
    public static float px2dip(float pxValue) {
        return pxValue / density();
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * A colour int as the page's CSS string, e.g. 0x80ff0000 gives rgba(255,0,0,0.5019608).
     */
    public static String getRgbaValue(@ColorInt int color) {
        return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ","
                + Color.alpha(color) / 255f + ")";
    }

    /**
     * The page's 'rgba(r,g,b,a)' string back to a colour int, alpha at most 1 as in CSS; an empty
     * string (no colour) gives 0.
     */
    @ColorInt
    public static int rgba2ColorInt(String rgba) {
        if (TextUtils.isEmpty(rgba)) {
            return 0;
        }
        String[] parts = rgba.substring(rgba.indexOf('(') + 1, rgba.lastIndexOf(')')).split(",");
        return Color.argb(Math.round(Math.min(1f, Float.parseFloat(parts[3].trim())) * 255),
                Math.round(Float.parseFloat(parts[0].trim())),
                Math.round(Float.parseFloat(parts[1].trim())),
                Math.round(Float.parseFloat(parts[2].trim())));
    }

    /**
     * The application Context, for boards created without one.
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
