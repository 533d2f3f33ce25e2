/*
 * Holds eight int settings, four numbered fan speeds plus four interval values, as a plain mutable
 * object with one getter and one setter per field. It does no parsing, conversion or validation,
 * so values pass through exactly as set.
 */
package com.component.zirconia.models;

public class SystemSettings {
    /**
     * All fields start at 0 until set. Nothing rejects zero or negative input, so a caller that
     * needs a positive speed or interval must check it before setting.
     */
    private int fanSpeed1;
    private int fanSpeed2;
    private int fanSpeed3;
    private int fanSpeed4;
    private int filterRplInMonths;
    private int serviceIntInMonths;
    /**
     * The two heartbeat fields are independent; setting one never changes the other.
     */
    private int batSensHeartBeatIntSec;
    private int mainPowHeartBeatIntSec;

    public int getFanSpeed1() {
        return fanSpeed1;
    }

    public void setFanSpeed1(int fanSpeed1) {
        this.fanSpeed1 = fanSpeed1;
    }

    public int getFanSpeed2() {
        return fanSpeed2;
    }

    public void setFanSpeed2(int fanSpeed2) {
        this.fanSpeed2 = fanSpeed2;
    }

    public int getFanSpeed3() {
        return fanSpeed3;
    }

    public void setFanSpeed3(int fanSpeed3) {
        this.fanSpeed3 = fanSpeed3;
    }

    public int getFanSpeed4() {
        return fanSpeed4;
    }

    public void setFanSpeed4(int fanSpeed4) {
        this.fanSpeed4 = fanSpeed4;
    }

    public int getFilterRplInMonths() {
        return filterRplInMonths;
    }

    public void setFilterRplInMonths(int filterRplInMonths) {
        this.filterRplInMonths = filterRplInMonths;
    }

    public int getServiceIntInMonths() {
        return serviceIntInMonths;
    }

    public void setServiceIntInMonths(int serviceIntInMonths) {
        this.serviceIntInMonths = serviceIntInMonths;
    }

    public int getBatSensHeartBeatIntSec() {
        return batSensHeartBeatIntSec;
    }

    public void setBatSensHeartBeatIntSec(int batSensHeartBeatIntSec) {
        this.batSensHeartBeatIntSec = batSensHeartBeatIntSec;
    }

    public int getMainPowHeartBeatIntSec() {
        return mainPowHeartBeatIntSec;
    }

    public void setMainPowHeartBeatIntSec(int mainPowHeartBeatIntSec) {
        this.mainPowHeartBeatIntSec = mainPowHeartBeatIntSec;
    }
}
