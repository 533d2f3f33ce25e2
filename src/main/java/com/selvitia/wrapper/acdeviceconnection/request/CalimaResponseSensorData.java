/*
 * Holds the sensor reply that CalimaRequestSensorDataRead decodes from a 10-byte little-endian
 * layout.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseSensorData {

    /**
     * Filled from reply byte 9, the last byte the request decodes.
     */
    private byte tbd;
    /**
     * Filled from reply bytes 0 and 1. This short and the next three are signed, so a raw 0xFFFF
     * reads as -1.
     */
    private short humidityLevel;
    /**
     * Filled from reply bytes 2 and 3.
     */
    private short temperature;
    /**
     * Filled from reply bytes 4 and 5.
     */
    private short lightLevel;
    /**
     * Filled from reply bytes 6 and 7.
     */
    private short fanSpeed;
    /**
     * Filled from reply byte 8.
     */
    private byte currentTrigger;

    public byte getTbd() {
        return tbd;
    }

    public void setTbd(byte tbd) {
        this.tbd = tbd;
    }

    public short getHumidityLevel() {
        return humidityLevel;
    }

    public void setHumidityLevel(short humidityLevel) {
        this.humidityLevel = humidityLevel;
    }

    public short getTemperature() {
        return temperature;
    }

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    public short getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(short lightLevel) {
        this.lightLevel = lightLevel;
    }

    public short getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(short fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public byte getCurrentTrigger() {
        return currentTrigger;
    }

    public void setCurrentTrigger(byte currentTrigger) {
        this.currentTrigger = currentTrigger;
    }
}
