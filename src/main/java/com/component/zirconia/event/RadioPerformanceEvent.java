/*
 * Event holding one device address, which its getter returns under the name getDeviceId.
 */
package com.component.zirconia.event;

public class RadioPerformanceEvent {

    private int mDeviceAddr;

    public RadioPerformanceEvent(int deviceAddr){
        mDeviceAddr = deviceAddr;
    }

    public int getDeviceId(){
        return mDeviceAddr;
    }

}
