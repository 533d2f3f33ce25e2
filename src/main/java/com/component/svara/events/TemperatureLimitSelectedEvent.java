package com.component.svara.events;

/**
 * A heat distribution temperature limit in degrees Celsius was picked.
 */
public class TemperatureLimitSelectedEvent {
    private final int temperature;

    public TemperatureLimitSelectedEvent(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperature() {
        return temperature;
    }
}
