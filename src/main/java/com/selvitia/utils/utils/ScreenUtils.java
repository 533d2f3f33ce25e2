package com.selvitia.utils.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Provides all screen utility data.
 *
 */
public class ScreenUtils {
    /**
     * Color matrix in the 4x5 row-major layout of android.graphics.ColorMatrix. It inverts red,
     * green and blue and keeps alpha: red 200 becomes -200 + 255 = 55.
     */
    public static final float[] NEGATIVE = {
            -1.0f, 0, 0, 0, 255f,
            0, -1, 0, 0, 255f,
            0, 0, -1, 0, 255f,
            0, 0, 0, 1, 0
    };
    /**
     * Height in dp. It is converted to pixels with the current density before being added.
     */
    private static final int ACTION_BAR_HEIGHT = 56;

    /**
     * Returns the desired Y coordinate for a given percentage. It will calculate the correct Y coordinate in pixels by adding
     * or not the action bar height value.
     *
     * @param percentage      value of percentage (from 0 to 1).
     * @param includeActionBar if the result includes the action bar's height.
     *
     * @return the desired Y in pixels.
     */
    public static float getYFromPercentage(Resources resources, float percentage, boolean includeActionBar) {
        // Stays 0 when the display reports zero height, even if the action bar height was
        // requested.
        float response = 0;
        float screenHeight = resources.getDisplayMetrics().heightPixels;

        if (!includeActionBar) {
            if (screenHeight != 0) {
                response = percentage * screenHeight;
            }
        } else {
            if (screenHeight != 0) {
                // Example: 0.5 of a 1920 px screen at density 2.0 gives 960 + 112 = 1072 px.
                response = (percentage * screenHeight) + convertDpToPixel(resources, ACTION_BAR_HEIGHT);
            }
        }

        return response;
    }

    public static int getScreenHeight(Resources resources){
        return resources.getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Resources resources){
        return resources.getDisplayMetrics().widthPixels;
    }

    public static float convertDpToPixel(Resources resources, float dp) {
        float density = resources.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values. 56 dp at density 1.5
        // gives 84.5, which becomes 84.
        return (int) (dp * density + 0.5);
    }

    public static boolean IsNightMode(Context context){
        // The mask keeps only the night bits, so both "not night" and "undefined" return false.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }
}
