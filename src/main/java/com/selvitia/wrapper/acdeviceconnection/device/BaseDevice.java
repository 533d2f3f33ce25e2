/*
 * Abstract contract for one connectable device: it holds the device id, its BaseService and a
 * connected flag, and declares the connection, parameter and configuration operations that
 * subclasses implement as rx Observables. An Observable<Void> can carry no value but null, so
 * callers learn the outcome from completion or error.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import com.selvitia.wrapper.acdeviceconnection.service.BaseService;

import rx.Observable;

public abstract class BaseDevice {

    protected String mDeviceId;
    protected BaseService mService;
    /**
     * Starts false in the constructor and has no setter here; only subclasses can change what
     * isConnected reports.
     */
    protected boolean mIsConnected;

    public BaseDevice(String deviceId, BaseService service) {
        mIsConnected = false;
        mDeviceId = deviceId;
        mService = service;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public BaseService getService() {
        return mService;
    }

    public void setService(BaseService service) {
        mService = service;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public abstract Observable<Void> connectionState();

    public abstract Observable<Void> connect();

    public abstract Observable<Void> disconnect();

    public abstract Observable<Void> updateParams();

    public abstract Observable<Void> updateParam(String name);

    public abstract void setParam(String name, Object param);

    public abstract Observable<Void> programParams();

    public abstract Object getParam(String name);

    public abstract <T> T getParam(String name, Class<T> type);

    public abstract void discardParams();

    public abstract Observable<Void> writeConfig(String param, String json);

    public abstract Observable<String> readConfig(String param);

}
