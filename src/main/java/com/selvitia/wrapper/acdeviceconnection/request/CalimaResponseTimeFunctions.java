/*
 * Holds the two bytes CalimaRequestTimeFunctionsRead decodes from reply offsets 0 and 1.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseTimeFunctions {
    /**
     * A signed byte, so raw values above 127 read as negative.
     */
    private byte delayedStart;
    private byte runningTime;

    public byte getDelayedStart() {
        return delayedStart;
    }

    public void setDelayedStart(byte delayedStart) {
        this.delayedStart = delayedStart;
    }

    public byte getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(byte runningTime) {
        this.runningTime = runningTime;
    }
}
