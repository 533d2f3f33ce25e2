/*
 * Event carrying a device address and a device id as two separate values. Both are set by the
 * constructor and only read afterwards.
 */
package com.component.zirconia.event;

public class SearchDeviceEvent {

    private int mDeviceAddr;
    private int mDeviceId;

    public SearchDeviceEvent(int deviceAddr, int deviceId){
        mDeviceAddr = deviceAddr;
        mDeviceId = deviceId;
    }

    public int getDeviceAddr(){
        return  mDeviceAddr;
    }

    public int getDeviceId(){
        return mDeviceId;
    }

}
