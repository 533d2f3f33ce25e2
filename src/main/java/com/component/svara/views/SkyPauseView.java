package com.component.svara.views;

import android.content.Context;

import com.component.svara.R;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice.Param;

/**
 * The length of a pause, in minutes. It is kept in the preferences, and the pause button writes it
 * to the fan when it starts a pause.
 */
public class SkyPauseView extends SkyFeatureView {

    public SkyPauseView(Context context) {
        super(context);
    }

    @Override
    protected String activeParam() {
        return null;
    }

    @Override
    protected Slider[] sliders(int speedMin, int speedMax) {
        return new Slider[]{new Slider(Param.PAUSE_TIME.getName(), R.string.sky_pause_time, 1, 60, false)};
    }

    @Override
    protected int read(String param) {
        return SharedPreferencesManager.getInstance().getPauseValue();
    }

    @Override
    protected void write(String param, int value, boolean speed) {
        SharedPreferencesManager.getInstance().setPauseValue(value);
    }
}
