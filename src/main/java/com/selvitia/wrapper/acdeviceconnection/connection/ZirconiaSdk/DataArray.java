package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

import java.util.Arrays;

/**
 * Memory behind a DataObjectArray: the frame as built (buffer) plus its header fields (magic,
 * type, count) as the builder recorded them. The buffer is kept as given, since the recorded
 * count may differ from the header byte in it.
 */
public class DataArray {
    private static final int HEADER_SIZE = 4;

    private int mMagic;
    private int mType;
    private int mCount;
    private byte[] mBuffer = new byte[0];

    public int getMagic() {
        return mMagic;
    }

    public void setMagic(int magic) {
        mMagic = magic;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public void setBuffer(byte[] buffer) {
        mBuffer = buffer;
    }

    /**
     * The bytes after the 4-byte header.
     */
    public byte[] getPayload() {
        return mBuffer.length <= HEADER_SIZE ? new byte[0] : Arrays.copyOfRange(mBuffer, HEADER_SIZE, mBuffer.length);
    }
}
