/*
 * Packs one settings command into an 8-byte little-endian record: four single bytes followed by a
 * 32-bit timeout. getBuffer reads from its argument and records the length, 8, on the receiver,
 * which getSize then returns; before that call getSize is 0.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UserSettings {

    //_______________________FIELDS_______________________
    private byte commandType;
    private byte zoneID;
    private byte fanSpeed;
    private byte fanMode;
    private int timeoutSec;
    private int size;

    //_______________________METHODS_______________________
    public byte[] getBuffer(UserSettings userSettings) {
        int bufferSize = 1+1+1+1+4; //=8
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
        // The byte order in the record is command type, fan speed, fan mode, zone ID, which
        // differs from the field declaration order; reordering these calls changes the record.
        buffer.put(userSettings.getCommandType());
        buffer.put(userSettings.getFanSpeed());
        buffer.put(userSettings.getFanMode());
        buffer.put(userSettings.getZoneID());
        // Occupies bytes 4 to 7, low byte first; for example, 300 is written as 2C 01 00 00.
        buffer.putInt(userSettings.getTimeoutSec());
        setSize(buffer.capacity());
        return buffer.array();
    }

    //_______________________GETTERS/SETTERS_______________________
    private void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(int timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    public byte getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(byte fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public byte getFanMode() {
        return fanMode;
    }

    public void setFanMode(byte fanMode) {
        this.fanMode = fanMode;
    }

    public byte getCommandType() {
        return commandType;
    }

    public void setCommandType(byte commandType) {
        this.commandType = commandType;
    }

    public byte getZoneID() {
        return zoneID;
    }

    public void setZoneID(byte zoneID) {
        this.zoneID = zoneID;
    }
}
