/*
 * Abstract scanner contract whose startScan emits lists of DeviceInfo and whose scanning flag,
 * false at construction, only subclasses can change.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import java.util.List;

import rx.Observable;

public abstract class BaseDeviceScanner {

    protected boolean mIsScanning;

    public BaseDeviceScanner() {
        mIsScanning = false;
    }

    public abstract Observable<List<DeviceInfo>> startScan();

    public abstract Observable<Void> stopScan();

    public boolean isScanning() {
        return mIsScanning;
    }
}
