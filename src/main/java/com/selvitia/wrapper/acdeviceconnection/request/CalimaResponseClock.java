/*
 * Holds the four clock bytes of a fan's reply as plain get/set pairs with no checks, so a weekday
 * outside 1 to 7 or an hour above 23 is kept as given.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

/**
 * The fan's clock record: weekday (1 = Monday ... 7 = Sunday), hour, minute, second.
 */
public class CalimaResponseClock {
    /**
     * Fields are signed Java bytes, so a raw value above 127 would read back negative.
     */
    private byte mWeekDay;
    private byte mHour;
    private byte mMinute;
    private byte mSecond;

    public byte getWeekDay() {
        return mWeekDay;
    }

    public void setWeekDay(byte value) {
        mWeekDay = value;
    }

    public byte getHour() {
        return mHour;
    }

    public void setHour(byte value) {
        mHour = value;
    }

    public byte getMinute() {
        return mMinute;
    }

    public void setMinute(byte value) {
        mMinute = value;
    }

    public byte getSecond() {
        return mSecond;
    }

    public void setSecond(byte value) {
        mSecond = value;
    }
}
