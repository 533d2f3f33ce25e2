/*
 * Event pairing a device address with a position. Both are set once in the constructor and are
 * only read afterwards.
 */
package com.component.zirconia.event;

public class ChangeDeviceZoneEvent {

    int mDeviceAddr;
    int mPosition;

    public ChangeDeviceZoneEvent(int deviceAddr, int position) {
        mDeviceAddr = deviceAddr;
        mPosition = position;
    }

    public int getDeviceAddr() {
        return mDeviceAddr;
    }

    public int getPosition() {
        return mPosition;
    }
}
