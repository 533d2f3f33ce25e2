/*
 * Event holding a single zone id, fixed when it is constructed.
 */
package com.component.zirconia.event;

public class CancelEvent {

    private int zoneId;

    public CancelEvent(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getZoneId() {
        return zoneId;
    }
}
