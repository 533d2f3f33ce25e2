/*
 * Abstract contract that matches a device from an apUid and emits its DeviceInfo, plus the same
 * parameter operations that BaseDevice declares.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import rx.Observable;

public abstract class BaseDeviceMatcher {

    /**
     * False at construction; only subclasses change it, and isMatching just reports it.
     */
    protected boolean mIsMatching;

    public BaseDeviceMatcher() {
        mIsMatching = false;
    }

    public abstract Observable<DeviceInfo> matchDevice(String apUid);

    public boolean isMatching() {
        return mIsMatching;
    }

    public abstract Observable<Void> finishMatching();

    public abstract Observable<Void> updateParams();

    public abstract Object getParam(String name);

    public abstract <T> T getParam(String name, Class<T> type);

    public abstract Observable<Void> updateParam(String name);

    public abstract void setParam(String name, Object param);

    public abstract Observable<Void> programParams();

    public abstract void discardParams();

}
