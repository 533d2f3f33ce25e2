/*
 * Holds the five bytes that MomentoRequestSensorDataRead decodes: button, frequency, trigger,
 * temperature and sync status.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class MomentoResponseSensorData {

    /**
     * All fields are signed bytes, so a raw 0xFF reads back as -1 and values above 127 go
     * negative; mask with & 0xFF to get 0 to 255.
     */
    private byte frequency;
    private byte button;
    private byte trigger;
    private byte temperature;
    private byte calimaSync;


    public byte getfrequency() {
        return frequency;

    }
    public void setfrequency(byte frequency) {
        this.frequency = frequency;
    }

    public byte getbutton() {
        return button;
    }

    public void setbutton(byte button) {
        this.button = button;
    }


    public byte gettrigger() {  return trigger; }

    public void settrigger(byte trigger) {
        this.trigger = trigger;
    }


    public byte gettemperature() {
        return temperature;
    }

    public void settemperature(byte temperature) {
        this.temperature = temperature;
    }

    public byte getcalimaSync() {
        return calimaSync;
    }

    public void setcalimaSync(byte calimaSync) {
        this.calimaSync = calimaSync;
    }
}
