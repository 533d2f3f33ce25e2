package com.selvitia.utils.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measures for cropping a camera frame to the focus box.
 */
public class FocusBoxUtils {

    /**
     * The screen size in pixels.
     */
    public static Point getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
