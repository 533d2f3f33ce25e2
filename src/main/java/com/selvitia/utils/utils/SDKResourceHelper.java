package com.selvitia.utils.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables by resource id on every SDK level.
 */
public final class SDKResourceHelper {
    private SDKResourceHelper() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A mutated copy, so that a colour filter set on it does not tint other users of the resource.
     */
    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes).mutate();
    }
}
