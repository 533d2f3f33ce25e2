package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import java.util.List;

/**
 * Finds a Sky fan by its pin, as CalimaDeviceMatcher does, with the factory-settings and mode
 * characteristics of the Sky configuration service.
 */
public class SkyDeviceMatcher extends CalimaDeviceMatcher {

    public SkyDeviceMatcher(Context context, List<String> deviceNames) {
        super(context, deviceNames);
    }

    @Override
    protected String[] getUuids(Param param) {
        SkyDevice.Param skyParam = SkyDevice.Param.valueOf(param.name());
        return new String[]{skyParam.getServiceUuid(), skyParam.getCharacteristicUuid()};
    }
}
