package com.selvitia.wrapper.acdeviceconnection.request;

/**
 * Holds one signed byte, so reply values above 127 come back negative.
 */
public class MomentoResponseHeatLvl {

    private byte humidityLevel;

    public byte gethumidityLevel() {
        return humidityLevel;
    }

    public void sethumidityLevel(byte humidityLevel) {
        this.humidityLevel = humidityLevel;
    }

}
