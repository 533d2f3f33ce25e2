/*
 * Gives SkyFeatureView the constant operation switch and one speed slider, and the base class
 * reads, shows and writes them.
 */
package com.component.svara.views;

import android.content.Context;

import com.component.svara.R;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice.Param;

/**
 * The Sky's constant operation: on or off, and its fan speed.
 */
public class SkyConstantSpeedView extends SkyFeatureView {

    public SkyConstantSpeedView(Context context) {
        super(context);
    }

    @Override
    protected String activeParam() {
        return Param.CONSTANT_OPERATION_ACTIVE.getName();
    }

    @Override
    protected Slider[] sliders(int speedMin, int speedMax) {
        // With a single slider, setup hides the second and third seek bars and their texts.
        return new Slider[]{
                Slider.speed(Param.CONSTANT_OPERATION_FANSPEED.getName(), speedMin, speedMax),
        };
    }
}
