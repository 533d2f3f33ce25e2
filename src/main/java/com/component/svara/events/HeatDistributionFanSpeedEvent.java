package com.component.svara.events;

/**
 * Both heat distribution fan speeds, below and above the temperature limit, were picked.
 */
public class HeatDistributionFanSpeedEvent {
    private final int belowFanSpeed;
    private final int aboveFanSpeed;

    public HeatDistributionFanSpeedEvent(int belowFanSpeed, int aboveFanSpeed) {
        this.belowFanSpeed = belowFanSpeed;
        this.aboveFanSpeed = aboveFanSpeed;
    }

    public int getBelowFanSpeed() {
        return belowFanSpeed;
    }

    public int getAboveFanSpeed() {
        return aboveFanSpeed;
    }
}
