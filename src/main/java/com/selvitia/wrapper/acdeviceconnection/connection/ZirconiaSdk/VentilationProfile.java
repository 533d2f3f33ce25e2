/*
 * Holds the values of one profile row as plain ints behind getters and setters, with no packing or
 * validation of its own. The setters store any int as given, so rules such as start before end, or
 * which bits of the day mask count, are left to the code that fills or reads it.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

public class VentilationProfile {

    //___________________________FIELDS___________________________
    private int profileID;
    /**
     * rowID and profileID are independent fields; nothing here ties a row to its profile beyond
     * holding both values.
     */
    private int rowID;
    private int startTime;
    private int endTime;
    private int dayBitMask;
    private int eventMode;
    private int eventValue;
    private int eventType;
    private int crc;

    //_______________________GETTERS/SETTERS_______________________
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
