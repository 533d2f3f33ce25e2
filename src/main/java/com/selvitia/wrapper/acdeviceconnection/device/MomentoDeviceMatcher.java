package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Finds a Momento unit by its pin, as CalimaDeviceMatcher does, with the factory-settings and mode
 * characteristics of the Momento configuration service. Of the names given, only a Momento's is
 * scanned for.
 */
public class MomentoDeviceMatcher extends CalimaDeviceMatcher {

    public static final String NAME = "Pax Momento";

    public MomentoDeviceMatcher(Context context, List<String> deviceNames) {
        super(context, namesOf(deviceNames, Collections.singletonList(NAME)));
    }

    @Override
    protected String[] getUuids(Param param) {
        MomentoDevice.Param momentoParam = MomentoDevice.Param.valueOf(param.name());
        return new String[]{momentoParam.getServiceUuid(), momentoParam.getCharacteristicUuid()};
    }
}
