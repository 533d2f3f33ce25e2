package com.component.svara.views;

import android.content.Context;
import android.util.AttributeSet;

import com.component.svara.activities.calima.SkyFanSpeedView;

/**
 * The fan speed slider of the Calima screens: SkyFanSpeedView's slider, GIF and min/max labels,
 * with the sensor types whose speed it sets.
 */
public class FanSpeedView extends SkyFanSpeedView {

    public FanSpeedView(Context context) {
        super(context);
    }

    public FanSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public enum SENSOR_TYPE {
        BASIC_VENTILATION,
        BASIC_VENTILATION_SENSOR_OFF,
        SENSED_PRESENCE,
        SENSED_HUMIDITY,
        WALL_SWITCH
    }
}
