/*
 * Plain holder for an active byte and a minute byte; both setters print their argument to standard
 * output before storing it.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class SkyDevicePause {
    private byte pauseActive;
    /**
     * A byte, so minutes top out at 127.
     */
    private byte pauseMin;

    public byte getPauseActive() {
        return pauseActive;
    }

    public void setPauseActive(byte pauseActive) {
        System.out.println("slot pauseActive"+pauseActive);
        this.pauseActive = pauseActive;
    }

    public byte getPauseMin() {
        return pauseMin;
    }

    public void setPauseMin(byte pauseMin) {
        System.out.println("slot pauseMin"+pauseMin);
        this.pauseMin = pauseMin;
    }
}
