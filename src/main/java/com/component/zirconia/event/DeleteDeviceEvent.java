/*
 * Event holding one device address, set at construction and read back.
 */
package com.component.zirconia.event;

public class DeleteDeviceEvent {

    int deviceAddr;

    public DeleteDeviceEvent(int deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public int getDeviceAddr() {
        return deviceAddr;
    }
}
