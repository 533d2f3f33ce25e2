/*
 * Holds two signed byte values with plain getters and setters.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseBasicVentilation {
    /**
     * Java bytes are signed, so a raw 200 reads back as -56. Mask with & 0xFF to get 0 to 255.
     */
    private byte weekDays;
    private byte weekEnds;

    public byte getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(byte weekDays) {
        this.weekDays = weekDays;
    }

    public byte getWeekEnds() {
        return weekEnds;
    }

    public void setWeekEnds(byte weekEnds) {
        this.weekEnds = weekEnds;
    }
}
