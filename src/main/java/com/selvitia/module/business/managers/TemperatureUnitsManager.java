/*
 * Chooses a temperature scale from a Locale's country code and carries a unit label alongside that
 * scale. The two shared instances are built when the class is first loaded, reading their labels
 * through VolutionBusinessModule's Context, so that Context must be set before this class is
 * touched. A null Context there makes class initialization fail with ExceptionInInitializerError.
 * The static int converters use integer arithmetic and truncate their results.
 */
package com.selvitia.module.business.managers;

import com.selvitia.module.business.R;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.enums.TemperatureFormat;

import java.util.Locale;

public class TemperatureUnitsManager {

    /**
     * These instances are shared by every caller, so whatever getDefault or getFrom returns is one
     * of these two objects.
     */
    private static final TemperatureUnitsManager Celsius =
            new TemperatureUnitsManager(getTemperatureUnitFromResources(R.string.temperature_system_celsius_short_format), TemperatureFormat.CELSIUS);

    private static final TemperatureUnitsManager Fahrenheit =
            new TemperatureUnitsManager(getTemperatureUnitFromResources(R.string.temperature_system_fahrenheit_short_format), TemperatureFormat.FAHRENHEIT);

    private final TemperatureFormat type;

    private String unit;

    private TemperatureUnitsManager(String unit, TemperatureFormat temperatureFormat) {
        this.unit = unit;
        this.type = temperatureFormat;
    }


    /**
     * Integer division truncates toward zero: 100 becomes (68*5)/9 = 340/9 = 37.
     */
    public static int getCelsiusFromFahrenheit(int fahrenheit) {
        return ((fahrenheit - 32) * 5) / 9;
    }

    /**
     * Integer division truncates: 37 becomes 333/5 = 66, then 98, so a round trip from 100 comes
     * back as 98.
     */
    public static int getFahrenheitFromCelsius(int celsius) {
        return ((celsius * 9) / 5) + 32;
    }

    public static TemperatureUnitsManager getDefault() {
        return getFrom(Locale.getDefault());
    }

    /**
     * Only these eight country codes map to Fahrenheit; any other code, including the empty code
     * of a locale with no country, maps to Celsius.
     */
    public static TemperatureUnitsManager getFrom(Locale locale) {
        String countryCode = locale.getCountry();

        // United States
        if ("US".equals(countryCode)) {
            return Fahrenheit;
        }

        // Bahamas
        if ("BS".equals(countryCode)) {
            return Fahrenheit;
        }

        // Belize
        if ("BZ".equals(countryCode)) {
            return Fahrenheit;
        }


        // Cayman Islands
        if ("KY".equals(countryCode)) {
            return Fahrenheit;
        }

        // Palau
        if ("PW".equals(countryCode)) {
            return Fahrenheit;
        }

        // Puerto Rico
        if ("PR".equals(countryCode)) {
            return Fahrenheit;
        }

        // Guam
        if ("GU".equals(countryCode)) {
            return Fahrenheit;
        }

        // Virgin Islands
        if ("VI".equals(countryCode)) {
            return Fahrenheit;
        }

        // default
        return Celsius;
    }

    public TemperatureFormat getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * This changes the label on one of the two shared static instances, so every later caller of
     * getFrom or getDefault sees the new unit.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    private static String getTemperatureUnitFromResources(int res) {
        return VolutionBusinessModule.getInstance().getContext().getResources().getString(res);
    }
}
