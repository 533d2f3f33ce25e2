package com.selvitia.module.business.enums;

/**
 * The temperature unit shown to the user.
 */
public enum TemperatureFormat {
    UNKNOWN,
    CELSIUS,
    FAHRENHEIT
}
