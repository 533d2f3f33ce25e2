/*
 * Event payload with an active flag and a zone id. Each constructor sets only one of them, leaving
 * the other false or 0, and setters let either be changed later.
 */
package com.component.zirconia.event;

public class PauseEvent {

    private boolean active;
    private int zoneId;

    public PauseEvent(boolean active) {
        this.active = active;
    }

    public PauseEvent(int zoneId) {
        this.zoneId = zoneId;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }
}
