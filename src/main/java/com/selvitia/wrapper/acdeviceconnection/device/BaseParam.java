/*
 * Pairs a value with a format string and renders it through getFormattedString.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

public class BaseParam {

    private String mName;
    private float mMultiplier;
    private String mFormat;
    private Object mValue;

    public void setMultiplier(float multiplier) {
        mMultiplier = multiplier;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    /**
     * Applies mFormat to mValue with String.format, so "%.1f" and 21.5f give "21.5"; before
     * setFormat is called, mFormat is null and String.format throws.
     */
    public String getFormattedString() {
        return String.format(mFormat, mValue);
    }

}
