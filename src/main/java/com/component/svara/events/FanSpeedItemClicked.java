package com.component.svara.events;

import com.component.svara.views.FanSpeedView;

/**
 * A fan speed row was tapped; the screen opens the slider for that speed.
 */
public class FanSpeedItemClicked {
    private final FanSpeedView.SENSOR_TYPE sensorType;

    public FanSpeedItemClicked(FanSpeedView.SENSOR_TYPE sensorType) {
        this.sensorType = sensorType;
    }

    public FanSpeedView.SENSOR_TYPE getSensorType() {
        return sensorType;
    }
}
