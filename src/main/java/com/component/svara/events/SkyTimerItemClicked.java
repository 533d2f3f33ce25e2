/*
 * Carries one SkyTimerView.SENSOR_TYPE value fixed at construction, so receivers can tell which
 * sensor type the click concerns.
 */
package com.component.svara.events;

import com.component.svara.views.SkyTimerView;

public class SkyTimerItemClicked {
    private final SkyTimerView.SENSOR_TYPE sensorType;

    public SkyTimerItemClicked(SkyTimerView.SENSOR_TYPE sensorType) {
        this.sensorType = sensorType;
    }

    public SkyTimerView.SENSOR_TYPE getSensorType() {
        return sensorType;
    }
}
