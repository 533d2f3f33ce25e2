/*
 * Maps a TemperatureFormat to the string resource for its unit label and converts values between
 * Celsius and the user's chosen scale. The device side is Celsius: toUserFormat converts Celsius
 * to Fahrenheit and toDeviceFormat converts back. Null and UNKNOWN are treated as Celsius
 * everywhere, so values pass through unchanged and Celsius labels are returned.
 */
package com.selvitia.module.business.managers;

import android.content.res.Resources;

import com.selvitia.module.business.R;
import com.selvitia.module.business.enums.TemperatureFormat;

public class TemperatureUnitsConverter {

    /**
     * Returns a resource id rather than text, so the caller resolves it with its own Resources.
     */
    public static int getShortTemperatureType(TemperatureFormat temperatureFormat) {
        if (temperatureFormat == null) {
            return R.string.temperature_system_celsius_short_format;
        }

        switch (temperatureFormat) {
            case UNKNOWN:
            case CELSIUS:
                return R.string.temperature_system_celsius_short_format;

            case FAHRENHEIT:
                return R.string.temperature_system_fahrenheit_short_format;

            default:
                return R.string.temperature_system_celsius_short_format;
        }
    }

    /**
     * Unlike the short variant, this resolves the string itself, so resources must not be null.
     */
    public static String getFullTemperatureType(TemperatureFormat temperatureFormat, Resources resources) {
        if (temperatureFormat == null) {
            return resources.getString(R.string.temperature_system_celsius_full_format);
        }

        switch (temperatureFormat) {
            case UNKNOWN:
            case CELSIUS:
                return resources.getString(R.string.temperature_system_celsius_full_format);

            case FAHRENHEIT:
                return resources.getString(R.string.temperature_system_fahrenheit_full_format);
        }

        return resources.getString(R.string.temperature_system_celsius_full_format);
    }

    /**
     * Example: 20.0 with FAHRENHEIT gives (20*9)/5+32 = 68.0; with CELSIUS, UNKNOWN or null it
     * returns 20.0.
     */
    public static double toUserFormat(double value, TemperatureFormat userTemperatureFormat) {

        double userValue = value;

        if (userTemperatureFormat == null) {
            return userValue;
        }

        switch (userTemperatureFormat) {
            case UNKNOWN:
            case CELSIUS:
                userValue = value;
                break;

            case FAHRENHEIT:
                userValue = toFahrenheit(value);
                break;
        }

        return userValue;
    }

    /**
     * Example: 68.0 with FAHRENHEIT gives ((68-32)*5)/9 = 20.0; the other formats return the value
     * as is.
     */
    public static double toDeviceFormat(double value, TemperatureFormat temperatureFormat) {

        double userValue = value;

        if (temperatureFormat == null) {
            return userValue;
        }

        switch (temperatureFormat) {
            case UNKNOWN:
            case CELSIUS:
                userValue = value;
                break;

            case FAHRENHEIT:
                userValue = toCelsius(value);
                break;
        }

        return userValue;
    }

    /**
     * Uses double arithmetic, so no rounding happens; any rounding for display is left to the
     * caller.
     */
    private static double toCelsius(double fahrenheit) {
        return ((fahrenheit - 32) * 5) / 9;
    }

    private static double toFahrenheit(double celsius) {
        return ((celsius * 9) / 5) + 32;
    }
}
