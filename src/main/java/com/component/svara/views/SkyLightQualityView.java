package com.component.svara.views;

import android.content.Context;

import com.component.svara.R;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice.Param;

/**
 * The Sky's light sensor (the fan's presence record): on or off, and its level.
 */
public class SkyLightQualityView extends SkyFeatureView {

    public SkyLightQualityView(Context context) {
        super(context);
    }

    @Override
    protected String activeParam() {
        return Param.PRESENCE_ACTIVE.getName();
    }

    @Override
    protected Slider[] sliders(int speedMin, int speedMax) {
        return new Slider[]{
                new Slider(Param.PRESENCE_LEVEL.getName(), R.string.sky_level, 1, 3, false),
        };
    }
}
