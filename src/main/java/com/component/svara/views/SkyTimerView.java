package com.component.svara.views;

import android.content.Context;

import com.component.svara.R;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice.Param;

/**
 * The Sky's timer: on or off, its running time, its time after presence and its fan speed.
 */
public class SkyTimerView extends SkyFeatureView {

    /**
     * Which timer a SkyTimerItemClicked opens; the Sky has the one.
     */
    public enum SENSOR_TYPE {
        TIMER
    }

    public SkyTimerView(Context context) {
        super(context);
    }

    @Override
    protected String activeParam() {
        return Param.TIME_FUNCTIONS_ACTIVE.getName();
    }

    @Override
    protected Slider[] sliders(int speedMin, int speedMax) {
        return new Slider[]{
                new Slider(Param.TIME_FUNCTIONS_TIME_MIN.getName(), R.string.sky_running_time, 0, 60, false),
                new Slider(Param.TIME_FUNCTIONS_TIME_PRESENCE_MIN.getName(), R.string.sky_presence_time, 0, 60, false),
                Slider.speed(Param.TIME_FUNCTIONS_FAN_SPEED.getName(), speedMin, speedMax),
        };
    }
}
