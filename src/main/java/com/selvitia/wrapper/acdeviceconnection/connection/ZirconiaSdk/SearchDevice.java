/*
 * Packs one search request into an 11-byte little-endian record: two 32-bit colour values, a
 * 16-bit timeout and a one-byte started flag (1 or 0). getBuffer reads the fields from the
 * instance passed in but stores the record length on the instance it is called on, so getSize
 * returns 11 only after getBuffer has run on that object.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SearchDevice {

    private int primaryColor;
    private int secondaryColor;
    private int timeoutSec;
    private boolean isSearchStarted;
    private int size;

    public byte[] getBuffer(SearchDevice searchDevice) {
        int bufferSize = 4 + 4 + 2 + 1;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(searchDevice.getPrimaryColor());
        buffer.putInt(searchDevice.getSecondaryColor());
        // Only the low 16 bits of the timeout survive the cast: 70000 is written as 4464.
        buffer.putShort((short) searchDevice.getTimeoutSec());
        buffer.put((byte) (searchDevice.isSearchStarted() ? 1 : 0));
        setSize(buffer.capacity());
        return buffer.array();
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(int timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    public boolean isSearchStarted() {
        return isSearchStarted;
    }

    public void setSearchStarted(boolean searchStarted) {
        isSearchStarted = searchStarted;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
