/*
 * Plugs the automatic cycles parameters into SkyFeatureView, which reads, shows and writes them;
 * only the switch parameter and the slider list differ here.
 */
package com.component.svara.views;

import android.content.Context;

import com.component.svara.R;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice.Param;

/**
 * The Sky's airing (automatic cycles): on or off, its hours and minutes, and its fan speed.
 */
public class SkyAiringView extends SkyFeatureView {

    public SkyAiringView(Context context) {
        super(context);
    }

    @Override
    protected String activeParam() {
        return Param.AUTOMATIC_CYCLES_ACTIVE.getName();
    }

    @Override
    protected Slider[] sliders(int speedMin, int speedMax) {
        // Hours (0–23) and minutes (0–59) are written as bytes, and the third slider, a speed, is
        // written as a short over the speed range from setup.
        return new Slider[]{
                new Slider(Param.AUTOMATIC_CYCLES_TIME_HR.getName(), R.string.sky_hours, 0, 23, false),
                new Slider(Param.AUTOMATIC_CYCLES_TIME_MIN.getName(), R.string.sky_minutes, 0, 59, false),
                Slider.speed(Param.AUTOMATIC_CYCLES_FANSPEED.getName(), speedMin, speedMax),
        };
    }
}
