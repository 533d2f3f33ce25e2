package com.component.svara.views;

import android.content.Context;

import com.component.svara.R;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice.Param;

/**
 * The Sky's air quality sensor (the fan's gas record): on or off, and its level.
 */
public class SkyAirQualityView extends SkyFeatureView {

    public SkyAirQualityView(Context context) {
        super(context);
    }

    @Override
    protected String activeParam() {
        return Param.PRESENCE_GAS_ACTIVE.getName();
    }

    @Override
    protected Slider[] sliders(int speedMin, int speedMax) {
        return new Slider[]{
                new Slider(Param.PRESENCE_GAS_LEVEL.getName(), R.string.sky_level, 1, 3, false),
        };
    }
}
