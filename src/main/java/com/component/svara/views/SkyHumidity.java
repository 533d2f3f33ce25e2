/*
 * Feeds SkyFeatureView the humidity switch parameter and two sliders, which the base class fills
 * from the fan and writes back.
 */
package com.component.svara.views;

import android.content.Context;

import com.component.svara.R;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice.Param;

/**
 * The Sky's humidity function: on or off, its level and its fan speed.
 */
public class SkyHumidity extends SkyFeatureView {

    public SkyHumidity(Context context) {
        super(context);
    }

    @Override
    protected String activeParam() {
        return Param.HUMIDITY_ACTIVE.getName();
    }

    @Override
    protected Slider[] sliders(int speedMin, int speedMax) {
        // The level is kept to 1–3 and written as a byte, the speed takes its range from setup,
        // and the third seek bar stays hidden.
        return new Slider[]{
                new Slider(Param.HUMIDITY_LEVEL.getName(), R.string.sky_level, 1, 3, false),
                Slider.speed(Param.HUMIDITY_FAN_SPEED.getName(), speedMin, speedMax),
        };
    }
}
