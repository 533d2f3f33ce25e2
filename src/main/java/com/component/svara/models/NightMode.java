/*
 * Persists a night mode window as Realm fields: an active flag plus a start time and an end time,
 * each split into an hour byte and a minute byte.
 */
package com.component.svara.models;

import io.realm.RealmObject;

public class NightMode extends RealmObject {

    /**
     * The active state is a byte rather than a boolean, so callers compare it to a number; a new
     * object holds 0 in every field.
     */
    private byte active;
    /**
     * Nothing here checks that hours and minutes fall in range or that the end comes after the
     * start.
     */
    private byte startHour;
    private byte startMinute;
    private byte endHour;
    private byte endMinute;

    public byte getActive() {
        return active;
    }

    public void setActive(byte active) {
        this.active = active;
    }

    public byte getStartHour() {
        return startHour;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public byte getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(byte startMinute) {
        this.startMinute = startMinute;
    }

    public byte getEndHour() {
        return endHour;
    }

    public void setEndHour(byte endHour) {
        this.endHour = endHour;
    }

    public byte getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(byte endMinute) {
        this.endMinute = endMinute;
    }
}
