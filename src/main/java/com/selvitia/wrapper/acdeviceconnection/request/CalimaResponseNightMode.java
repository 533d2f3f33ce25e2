/*
 * Holds the five night-mode bytes of a fan's reply as plain get/set pairs, with no range checks
 * and no link between start and end, so an end earlier than the start is stored as given.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

/**
 * The fan's night mode record: active flag, start hour and minute, end hour and minute.
 */
public class CalimaResponseNightMode {
    /**
     * The active flag stays a raw byte rather than a boolean, and no value of it is interpreted
     * here.
     */
    private byte mActive;
    private byte mStartHour;
    private byte mStartMinute;
    private byte mEndHour;
    private byte mEndMinute;

    public byte getActive() {
        return mActive;
    }

    public void setActive(byte value) {
        mActive = value;
    }

    public byte getStartHour() {
        return mStartHour;
    }

    public void setStartHour(byte value) {
        mStartHour = value;
    }

    public byte getStartMinute() {
        return mStartMinute;
    }

    public void setStartMinute(byte value) {
        mStartMinute = value;
    }

    public byte getEndHour() {
        return mEndHour;
    }

    public void setEndHour(byte value) {
        mEndHour = value;
    }

    public byte getEndMinute() {
        return mEndMinute;
    }

    public void setEndMinute(byte value) {
        mEndMinute = value;
    }
}
