package com.component.svara.events;

/**
 * A heat distribution fan speed for temperatures below the limit was picked.
 */
public class HeatDistributionFanSpeedBelowEvent {
    private final int belowFanSpeed;

    public HeatDistributionFanSpeedBelowEvent(int belowFanSpeed) {
        this.belowFanSpeed = belowFanSpeed;
    }

    public int getBelowFanSpeed() {
        return belowFanSpeed;
    }
}
