package com.selvitia.utils.utils;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;

/**
 * Full-screen flags and the location check that BLE scanning needs.
 */
public final class VolutionUtils {
    private VolutionUtils() {
    }

    /**
     * Hides the navigation and status bars until the user swipes them back.
     */
    public static void setSystemUiVisibility(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
