/*
 * Event holding one position index, set at construction and read back.
 */
package com.component.zirconia.event;

public class DeviceSelectedEvent {

    int mPosition;

    public DeviceSelectedEvent(int position) {
        this.mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
