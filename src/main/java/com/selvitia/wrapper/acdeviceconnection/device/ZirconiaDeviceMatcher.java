package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import java.util.List;

import rx.Observable;

/**
 * Finds a Zirconia master by its pin, as CalimaDeviceMatcher does. The master holds the pin
 * confirmation and the fan description, so those are the params read; updating the fan
 * description writes the staged one to the master. FCU and other masters are matched alike.
 */
public class ZirconiaDeviceMatcher extends CalimaDeviceMatcher {

    public ZirconiaDeviceMatcher(Context context, List<String> deviceNames, boolean isZirconiaFCU) {
        super(context, deviceNames);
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
