/*
 * Holds one 12-byte serialized value record. setValue lays out a little-endian int, four zero
 * bytes, the 0xDADA marker, a type tag and an XOR checksum over the first 11 bytes. The getters
 * expose that buffer, and setBuffer loads a record received elsewhere, keeping exactly its first
 * 12 bytes.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class DataObject {

    private static final int MAGIC_NUM = 0xDADA;
    private static final int CRC_LENGTH = 0x01;
    private static final int TOTAL_SIZE = 0x0C;
    private static final byte DATA_INT = 0;
    private static final byte DATA_FLOAT = 1;
    private static final byte DATA_DOUBLE = 2;
    private static final byte DATA_LONG = 3;
    private static final byte DATA_FRACTION = 4;
    private static final byte DATA_SENTINEL = 5;

    private byte[] buffer = new byte[TOTAL_SIZE];

    private byte type;
    private byte crc;
    private int metaData;
    private int magic;

    private int intData;
    private float floatData;
    private double doubleData;
    private long longData;
    private int dividend;
    private int divisor;

    /**
     * XORs bytes 0 to 10 together. E.g. value 1 gives 0x01 ^ 0xDA ^ 0xDA ^ 0x00 = 0x01.
     */
    private byte crcCalculation(byte[] data) {

        byte crc = 0x00;
        for (int i = 0; i < TOTAL_SIZE - CRC_LENGTH; i++) {
            crc ^= data[i];
        }
        return crc;
    }

    public byte getDataType() {
        // The type tag sits at index 10, just before the checksum byte.
        return this.buffer[TOTAL_SIZE - CRC_LENGTH - 1];
    }

    boolean setBuffer(byte[] in, int len) {
        // Rejects null or any input shorter than 12 bytes; longer input is cut to 12.
        if (in == null || len < TOTAL_SIZE)
            return false;
        this.buffer = Arrays.copyOf(in, TOTAL_SIZE);
        return true;
    }

    /**
     * Returns a fresh copy of the 12 bytes and never writes into out. null comes back only when
     * out is null and len is below 12.
     */
    public byte[] getBuffer(byte[] out, int len) {

        if (len < TOTAL_SIZE && out == null)
            return null;

        return Arrays.copyOf(this.buffer, TOTAL_SIZE);
    }

    /**
     * Returns the internal array itself, so any change a caller makes alters this object.
     */
    public byte[] getBuffer(int len) {
        return this.buffer;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public void setValue(int val) {
        this.intData = val;

        // 4 + 4 + 2 + 1 = 11 bytes are written, which leaves index 11 for the checksum;
        // crcCalculation stops before that index.
        ByteBuffer buf = ByteBuffer.allocate(TOTAL_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(this.intData);
        buf.putInt(0x00);
        buf.putShort((short) MAGIC_NUM);
        buf.put(DATA_INT);
        buf.put(crcCalculation(buf.array()));
        System.arraycopy(buf.array(), 0, this.buffer, 0, TOTAL_SIZE);

    }

    public static int getTotalSize() {
        return TOTAL_SIZE;
    }

}
