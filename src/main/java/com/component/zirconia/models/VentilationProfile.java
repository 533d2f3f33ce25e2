/*
 * Holds one schedule entry for a ventilation profile as plain ints: profile and row identifiers, a
 * time window, a day mask, and an event's mode, value and type. Each setter stores its argument
 * unchanged, and nothing ties one field to another.
 */
package com.component.zirconia.models;

public class VentilationProfile {

    private int profileID;
    private int rowID;
    /**
     * No check orders startTime against endTime, so endTime may be set lower than startTime.
     */
    private int startTime;
    private int endTime;
    /**
     * Kept as one int; the class never reads or tests individual bits.
     */
    private int dayBitMask;
    private int eventMode;
    private int eventValue;
    private int eventType;
    private int crc;

    public int getProfileID() {
        return profileID;
    }

    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDayBitMask() {
        return dayBitMask;
    }

    public void setDayBitMask(int dayBitMask) {
        this.dayBitMask = dayBitMask;
    }

    public int getEventMode() {
        return eventMode;
    }

    public void setEventMode(int eventMode) {
        this.eventMode = eventMode;
    }

    public int getEventValue() {
        return eventValue;
    }

    public void setEventValue(int eventValue) {
        this.eventValue = eventValue;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
