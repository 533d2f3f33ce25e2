package com.component.svara.events;

import com.component.svara.views.FanSpeedView;

/**
 * The options of a speed row were tapped; the screen opens the options of that sensor.
 */
public class OptionsClickedEvent {
    private final FanSpeedView.SENSOR_TYPE sensorType;

    public OptionsClickedEvent(FanSpeedView.SENSOR_TYPE sensorType) {
        this.sensorType = sensorType;
    }

    public FanSpeedView.SENSOR_TYPE getSensorType() {
        return sensorType;
    }
}
