/*
 * Holds one slot's values as decoded by MomentoRequestSlotDataRead, which also passes the active
 * ones to Control in its list.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class MomentoResponseSlotData {

    /**
     * Set from reply bytes 0 to 6 in declaration order, with the slot number first and the end
     * minute last.
     */
    private byte slotNum;
    /**
     * The read code counts only 0x01 here as active.
     */
    private byte active;
    private byte weekdays;
    /**
     * These are signed bytes: hours and minutes from 0 to 59 fit without trouble, but a raw byte
     * above 127 reads negative.
     */
    private byte strHour;
    private byte strMin;
    private byte endHour;
    private byte endMin;
    private short temperature;
    private short fanSpeed;
    private short lightLevel;
    private short humidityLevel;
    private byte tbd;
    private byte currentTrigger;



    public byte getSlotNum() {
        return slotNum;
    }
    public void setSlotNum(byte slotNum) {
        this.slotNum = slotNum;
    }

    public byte getActive() {
        return active;
    }

    public void setActive(byte active) {
        this.active = active;
    }

    public byte getWeekdays() { return weekdays; }

    public void setWeekdays(byte weekdays) {  this.weekdays = weekdays; }


    public void setStrHour(byte strHour) {
        this.strHour = strHour;
    }

    public byte getStrHour() { return strHour; }

    public byte getStrMin() {
        return strMin;
    }

    public void setStrMin(byte strMin) {
        this.strMin = strMin;
    }

    public byte getEndHour() {
        return endHour;
    }

    public void setEndHour(byte endHour) {
        this.endHour = endHour;
    }

    public byte getEndMin() {
        return endMin;
    }

    public void setEndMin(byte endMin) {
        this.endMin = endMin;
    }

}
