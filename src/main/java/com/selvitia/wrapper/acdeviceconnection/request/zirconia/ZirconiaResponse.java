/*
 * Holds the fields of one device response: two acknowledgement nibbles, row counters, a version
 * byte, a 17-byte data buffer and a list of body fragments. Callers set each field separately and
 * read it back through its getter.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import java.util.ArrayList;
import java.util.List;

public class ZirconiaResponse {
    private final int BUFFER_SIZE = 17;
    private int ack;
    private int ackB;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private int rowCount;
    private int row;
    private byte viewRowVersion;
    private List<byte[]> bodyFragments;

    public int getAck() {
        return ack;
    }

    public int getAckB(){
        return ackB;
    }

    // high nibble goes to ack, low nibble to ackB
    public void setAck(int payloadStatusByte) {
        this.ack = payloadStatusByte >> 4;
        this.ackB = payloadStatusByte & 0x0F;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    public void setBuffer(byte[] buffer) {
        // Skips the first 3 input bytes. Input longer than 20 bytes throws, and shorter input
        // leaves earlier trailing bytes in place.
        System.arraycopy(buffer, 3, this.buffer, 0, buffer.length - 3);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public byte getViewRowVersion() {
        return viewRowVersion;
    }

    public void setViewRowVersion(byte viewRowVersion) {
        this.viewRowVersion = viewRowVersion;
    }

    public void setBodyFragments(List<byte[]> bodyFragments) {
        // The list is copied but the byte arrays are shared; the getter returns null until this
        // runs.
        this.bodyFragments = new ArrayList<>();
        this.bodyFragments.addAll(bodyFragments);
    }

    public List<byte[]> getBodyFragments() {
        return bodyFragments;
    }
}
