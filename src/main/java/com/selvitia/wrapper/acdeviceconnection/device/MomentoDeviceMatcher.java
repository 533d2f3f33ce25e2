package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import java.util.List;

/**
 * Finds a Momento unit by its pin, as CalimaDeviceMatcher does, with the factory-settings and mode
 * characteristics of the Momento configuration service.
 */
public class MomentoDeviceMatcher extends CalimaDeviceMatcher {

    public MomentoDeviceMatcher(Context context, List<String> deviceNames) {
        super(context, deviceNames);
    }

    @Override
    protected String[] getUuids(Param param) {
        MomentoDevice.Param momentoParam = MomentoDevice.Param.valueOf(param.name());
        return new String[]{momentoParam.getServiceUuid(), momentoParam.getCharacteristicUuid()};
    }
}
