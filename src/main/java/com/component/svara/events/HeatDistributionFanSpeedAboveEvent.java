package com.component.svara.events;

/**
 * A heat distribution fan speed for temperatures above the limit was picked.
 */
public class HeatDistributionFanSpeedAboveEvent {
    private final int aboveFanSpeed;

    public HeatDistributionFanSpeedAboveEvent(int aboveFanSpeed) {
        this.aboveFanSpeed = aboveFanSpeed;
    }

    public int getAboveFanSpeed() {
        return aboveFanSpeed;
    }
}
