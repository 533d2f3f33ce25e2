package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * Finds a Zirconia master by its pin, as CalimaDeviceMatcher does. The master holds the pin
 * confirmation and the fan description, so those are the params read; updating the fan
 * description writes the staged one to the master. Of the names given, only an FCU's is scanned
 * for when an FCU is added, and only the other masters' names otherwise.
 */
public class ZirconiaDeviceMatcher extends CalimaDeviceMatcher {

    public static final String FCU_NAME = "FCU";

    /**
     * The names the other masters advertise, as the device list tells them apart.
     */
    public static final List<String> MASTER_NAMES = Arrays.asList("Controller", "ivConnect", "Easy Connect e16", "MZCU", "ZCU");

    public ZirconiaDeviceMatcher(Context context, List<String> deviceNames, boolean isZirconiaFCU) {
        super(context, namesOf(deviceNames, isZirconiaFCU ? Collections.singletonList(FCU_NAME) : MASTER_NAMES));
    }

    @Override
    public Observable<Void> updateParams() {
        return Observable.concat(super.updateParam(Param.PIN_CONFIRMATION.getName()),
                super.updateParam(Param.FAN_DESCRIPTION.getName())).takeLast(1);
    }

    @Override
    public Observable<Void> updateParam(String name) {
        if (Param.FAN_DESCRIPTION.getName().equals(name)) {
            return programParams();
        }
        return super.updateParam(name);
    }
}
