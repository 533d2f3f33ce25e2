package com.component.svara.events;

import com.component.svara.views.FanSpeedView;

/**
 * A fan speed was chosen on the slider for the speed of the given sensor type.
 */
public class FanSpeedEvent {
    private final int fanSpeed;
    private final FanSpeedView.SENSOR_TYPE sensorType;

    public FanSpeedEvent(int fanSpeed, FanSpeedView.SENSOR_TYPE sensorType) {
        this.fanSpeed = fanSpeed;
        this.sensorType = sensorType;
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    public FanSpeedView.SENSOR_TYPE getSensorType() {
        return sensorType;
    }
}
