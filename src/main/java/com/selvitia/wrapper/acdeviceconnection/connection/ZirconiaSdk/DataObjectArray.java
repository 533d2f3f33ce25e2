/*
 * Wraps a small tagged container kept in a DataArray: a 0xABA magic, a type, a count and a
 * payload, in a 24-byte default frame whose first 4 bytes are metadata. The set methods write
 * these header fields through dataMemory, and the raw, raw-with-ID and int/float array setters
 * also rebuild its byte buffer. The get methods check magic, type and count through
 * isDataObjectArray or a type test before copying payload bytes out. getItemOffset maps an item
 * index to a payload byte offset for each type and serves the item lookups for data objects,
 * nested arrays and protocol packets. Reads depend on the type and count last stored, so content
 * has to be set before it is read.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DataObjectArray {
    private static final int MAGIC_NUM = 0xABA;
    private static final int DEF_META_DATA_SIZE = 0x4;
    private static final int DEF_ARRAY_SIZE = 0x18;
    private static final int DATA_ROW_WITH_ID = 7;
    private static final int DATA_SENTINEL = 8;
    private static final int DATA_ROW = 0;
    private static final int DATA_OBJECT = 1;
    private static final int DATA_OBJECT_ARRAY = 2;
    private static final int DATA_PROTOCOL = 3;
    private static final int DATA_TEXT = 4;
    private static final int DATA_INT_ARRAY = 5;
    private static final int DATA_FLOAT_ARRAY = 6;
    private DataArray dataMemory = new DataArray();
    private byte[] defMemory = new byte[DEF_ARRAY_SIZE];
    /**
     * No method here reassigns size, so it stays 24 and getPayloadMaxSize stays 20.
     */
    private int size = this.defMemory.length;

    /**
     * Passes only when the stored magic is 0xABA, the type is below 8 (so raw-with-ID, type 7,
     * passes) and the count does not exceed 20.
     */
    boolean isDataObjectArray() {
        return isMagicNumMatches() && (getDataType() < DATA_SENTINEL) && getCount() <= (int) getPayloadMaxSize();
    }

    int getTotalSize() {
        return this.size;
    }

    public int getDataType() {
        return (int) this.dataMemory.getType();
    }

    boolean isMagicNumMatches() {
        return MAGIC_NUM == dataMemory.getMagic();
    }

    int getCount() {
        return (int) this.dataMemory.getCount();
    }

    boolean setCount(byte count) {
        if (count > getPayloadMaxSize()) {
            return false;
        }
        this.dataMemory.setCount(count);
        return true;
    }

    /**
     * Returns the raw count field, which the setters fill with byte lengths rather than element
     * counts.
     */
    int getItemsCount() {
        int isItemsCountOneForData = getCount();
        getItemOffset(-0x01);
        return isItemsCountOneForData;
    }

    /**
     * Item size by type: 1 for raw and text, 32 for int and float arrays, the nested array's count
     * for object arrays, and this container's total of 24 for data objects. The result is 0 when
     * the header check fails or the type is not listed, which includes raw-with-ID.
     */
    public int getItemSize(int index) {
        int itemSize = 0x00;
        DataObjectArray data2 = new DataObjectArray();
        ProtocolPacket data = new ProtocolPacket();
        if (isDataObjectArray()) {
            switch (getDataType()) {
                case DATA_ROW:
                    itemSize = (int) 0x01;
                    break;
                case DATA_TEXT:
                    itemSize = (int) 0x01;
                    break;
                case DATA_INT_ARRAY:
                    itemSize = (int) 0x20;
                    break;
                case DATA_FLOAT_ARRAY:
                    itemSize = (int) 0x20;
                    break;
                case DATA_OBJECT_ARRAY:
                    if (getDataObjectArray(data2, index)) {
                        itemSize = data2.getCount();
                    }
                    break;
                case DATA_OBJECT:
                    itemSize = (int) getTotalSize();
                    break;
            }
        }
        return itemSize;
    }

    /**
     * 24 - 4 = 20 bytes of payload.
     */
    int getPayloadMaxSize() {
        return this.size - DEF_META_DATA_SIZE;
    }

    public byte[] getPayload() {
        return getPayload(0x00);
    }

    /**
     * Copies from offset to the end of the stored buffer. An offset past the buffer's length gives
     * a negative size, and the array allocation throws NegativeArraySizeException.
     */
    byte[] getPayload(int offset) {
        int countOfPayload = (int) dataMemory.getPayload().length - offset;
        byte[] memToRet = new byte[countOfPayload];
        System.arraycopy(dataMemory.getPayload(), offset, memToRet, 0x00, countOfPayload);
        return memToRet;

    }

    /**
     * Sets only the header: the type comes from the object's tag byte and the count is reset to 0,
     * while the payload bytes stay as they were.
     */
    public void assign(DataObject obj) {

        dataMemory.setMagic(MAGIC_NUM);
        dataMemory.setType(obj.getDataType());
        dataMemory.setCount(0x00);
    }

    // Set DataArray raw
    public boolean setBuffer(byte[] in, int len) {
        // Returns false only when in is null and len is also below 24.
        if (len < this.size && in == null) {
            return false;
        }
        // The 24-byte frame holds a 2-byte little-endian magic, a type byte, a length byte, then
        // in. in may be at most 20 bytes, or put throws BufferOverflowException.
        ByteBuffer data = ByteBuffer.allocate(DEF_ARRAY_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        data.putShort((short) MAGIC_NUM);
        data.put((byte) 0x01);
        int copied = (int) len;
        data.put((byte) copied);
        data.put(in);
        dataMemory.setBuffer(data.array());
        dataMemory.setMagic(MAGIC_NUM);
        dataMemory.setType(DATA_ROW_WITH_ID);
        dataMemory.setCount(len);
        return true;
    }

    public byte[] getBuffer(byte[] out, int len, int offset) {
        if (len < this.size && out == null) {
            return null;
        }
        // Returns count plus the 4 metadata bytes from the start of the stored buffer;
        // Arrays.copyOf pads with zeros if the buffer is shorter.
        int copied = (int) dataMemory.getCount() + 0x04;
        return Arrays.copyOf(dataMemory.getBuffer(), copied);
    }

    public int getBufferLength() {
        return (int) dataMemory.getCount() + 4;
    }

    public byte[] getBuffer() {
        return dataMemory.getBuffer();
    }

    /**
     * The frame is len + 6 bytes: 4 header bytes, the payload and trailing zeros. An input longer
     * than 20 is ignored without any result. The count is stored as len + 3, e.g. len 5 gives
     * count 8.
     */
    private void setRawDataEx(int type, byte[] in, int len) {
        if (len > getPayloadMaxSize()) {
            return;
        }
        ByteBuffer data = ByteBuffer.allocate(len + 6).order(ByteOrder.LITTLE_ENDIAN);
        data.putShort((short) MAGIC_NUM);
        data.put((byte) type);
        data.put((byte) len);
        data.put(in);
        dataMemory.setBuffer(data.array());
        dataMemory.setMagic(MAGIC_NUM);
        dataMemory.setType(type);
        dataMemory.setCount(len + DEF_META_DATA_SIZE - 1);
    }

    public void setRawData(byte[] in, int len) {
        setRawDataEx(DATA_ROW, in, len);
    }

    /**
     * Copies getCount() payload bytes into out at offset, but only if len covers the count and the
     * header is valid. out needs room from offset onward, or arraycopy throws.
     */
    boolean getRawData(byte[] out, int len, int offset) {
        if (len >= getCount()) {
            if (isDataObjectArray()) {
                int copied = (int) getCount();
                byte[] in = Arrays.copyOf(getPayload(), copied);
                System.arraycopy(in, 0x00, out, offset, copied);
                return true;
            }
        }
        return false;
    }

    /**
     * in must be at most 20 bytes to fit the 24-byte frame. The header length byte is len + 1
     * while the stored count is len + 4, e.g. len 3 gives 4 and 7.
     */
    public void setRawDataWithID(byte[] in, int len) {
        ByteBuffer data = ByteBuffer.allocate(DEF_ARRAY_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        data.putShort((short) MAGIC_NUM);
        data.put((byte) DATA_ROW_WITH_ID);
        data.put((byte) (len + 1));
        data.put(in);
        dataMemory.setBuffer(data.array());
        dataMemory.setMagic(MAGIC_NUM);
        dataMemory.setType(DATA_ROW_WITH_ID);
        dataMemory.setCount(len + DEF_META_DATA_SIZE);
    }

    /**
     * Needs a valid header, type 7 and a count of at least 4. It copies count - 4 bytes, starting
     * at payload offset 4, into out at offset. With a count of exactly 4 nothing is copied, but
     * the method still returns true.
     */
    boolean getRawDataWithID(int index, byte[] out, int len, int offset) {
        if (len + DEF_META_DATA_SIZE >= getCount()) {
            if (isDataObjectArray()) {
                if (getCount() >= DEF_META_DATA_SIZE) {
                    if (getDataType() == DATA_ROW_WITH_ID) {
                        if (getCount() - DEF_META_DATA_SIZE > 0x00) {
                            byte[] in = Arrays.copyOf(getPayload(0x04), getCount() - DEF_META_DATA_SIZE);
                            System.arraycopy(in, 0x00, out, offset, in.length);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    boolean setText(char[] in) {
        return true;
    }

    boolean getText(char[] out, int len, int offset) {
        if (getDataType() == DATA_TEXT) {
            return true;
        }
        return false;
    }

    boolean setText(char[] in, int count) {
        return true;
    }

    /**
     * Each int is narrowed to its low byte, e.g. 300 becomes 44. len, not val.length, is what
     * setRawDataEx checks and stores as the length.
     */
    void setIntArray(int[] val, int len) {
        int count = (int) val.length;
        byte[] data = new byte[count];
        for (int i = 0; i < val.length; i++) {
            data[i] = (byte) val[i];
        }
        setRawDataEx(DATA_INT_ARRAY, data, len);
    }

    /**
     * Reads the bytes back through getRawData and widens each one as a signed byte, so a stored
     * 200 comes back as -56.
     */
    boolean getIntArray(int[] out, int len, int offset) {
        if (getDataType() == DATA_INT_ARRAY) {
            byte[] data = new byte[out.length];
            if (getRawData(data, len, offset)) {
                for (int i = 0; i < out.length; i++) {
                    out[i] = data[i];
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Each float is truncated toward zero and then narrowed to a byte, e.g. 3.7f becomes 3.
     */
    void setFloatArray(float[] val, int len) {
        int count = (int) val.length;
        byte[] data = new byte[count];
        for (int i = 0; i < val.length; i++) {
            data[i] = (byte) val[i];
        }
        setRawDataEx(DATA_FLOAT_ARRAY, data, len);
    }

    /**
     * Like getIntArray, each stored byte is widened as a signed value, so only whole numbers from
     * -128 to 127 come back.
     */
    boolean getFloatArray(float[] out, int len, int offset) {
        if (getDataType() == DATA_FLOAT_ARRAY) {
            byte[] data = new byte[out.length];
            if (getRawData(data, len, offset)) {
                for (int i = 0; i < out.length; i++) {
                    out[i] = data[i];
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The item fits only when 12 * (index + 1) <= 20, so among non-negative indexes only 0 is
     * accepted. The header is written before getItemOffset runs, so the offset is computed for the
     * data-object type. On success, the object's 12 bytes are placed at 4 + offset in a 24-byte
     * frame and the count becomes (index + 1) * 12.
     */
    boolean setDataObject(DataObject obj, int index) {
        if (DataObject.getTotalSize() * (index + 0x1) <= getPayloadMaxSize()) {
            dataMemory.setMagic(MAGIC_NUM);
            dataMemory.setType(DATA_OBJECT);
            int offset = getItemOffset(index);
            if (0 >= index || 0 != offset) {
                // obj.getBuffer uses its first argument only in a null check, so this yields the
                // object's own 12 bytes.
                byte[] objBytes = obj.getBuffer(getPayload(offset), (int) getPayloadMaxSize() - offset);
                if (objBytes != null) {
                    byte[] frame = Arrays.copyOf(dataMemory.getBuffer(), DEF_ARRAY_SIZE);
                    System.arraycopy(objBytes, 0x00, frame, DEF_META_DATA_SIZE + offset,
                            Math.min(objBytes.length, (int) getPayloadMaxSize() - offset));
                    dataMemory.setBuffer(frame);
                    dataMemory.setMagic(MAGIC_NUM);
                    dataMemory.setType(DATA_OBJECT);
                    dataMemory.setCount((index + 0x1) * DataObject.getTotalSize());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * index must be below the raw count and the type must be data object. The payload from the
     * item's offset onward is then handed to obj, which rejects anything shorter than 12 bytes.
     */
    boolean getDataObject(DataObject obj, int index) {
        boolean isDataObjectAvailable = false;
        if (index >= getItemsCount() || getDataType() != DATA_OBJECT) {
            isDataObjectAvailable = false;
        } else {
            int offset = getItemOffset(index);

            isDataObjectAvailable = (0 >= index) || (0 != offset);


            if (isDataObjectAvailable) {
                isDataObjectAvailable = obj.setBuffer(
                        getPayload(offset), (int) getPayloadMaxSize() - offset);
            }

        }
        return isDataObjectAvailable;
    }

    public boolean setDataObject(DataObject obj) {
        return setDataObject(obj, 0x00);
    }

    boolean getDataObject(DataObject obj) {
        return getDataObject(obj, 0x00);
    }

    boolean setDataObjectArray(DataObjectArray obj, int index) {
        int offset = 0x00;
        if (0x00 == index) {
            if (obj.getTotalSize() > getPayloadMaxSize()) {
                return false;
            }
        } else {
            offset = getItemOffset(index);
            if (offset + obj.getTotalSize() > getPayloadMaxSize()) {
                return false;
            }
        }
        dataMemory.setMagic(MAGIC_NUM);
        dataMemory.setType(DATA_OBJECT_ARRAY);
        boolean isDataObjectAvailable = index <= 0 || offset != 0;
        return isDataObjectAvailable;
    }

    /**
     * The slice length is the gap between this item's offset and the next item's offset. A
     * non-zero index whose offset comes back as 0 counts as missing.
     */
    boolean getDataObjectArray(DataObjectArray obj, int index) {
        int arrayRnd = index + 0x01;
        if (index >= getItemsCount() || getDataType() != DATA_OBJECT_ARRAY) {
            return false;
        }
        int currentOffset = getItemOffset(index);
        int canFitInOne = getItemOffset(arrayRnd) - currentOffset;
        if (index > 0 && currentOffset == 0) {
            return false;
        }
        return obj.setBuffer(getPayload(currentOffset), canFitInOne);
    }

    boolean setDataObjectArray(DataObjectArray obj) {
        return setDataObjectArray(obj, 0x00);
    }

    boolean getDataObjectArray(DataObjectArray obj) {
        return getDataObjectArray(obj, 0x00);
    }

    boolean setProtocolPacket(ProtocolPacket packet, int index) {
        dataMemory.setMagic(MAGIC_NUM);
        dataMemory.setType(DATA_PROTOCOL);
        return index <= 0;
    }

    boolean getProtocolPacket(ProtocolPacket packet, int index) {
        int rowsBefore = index + 0x01;
        if (index >= getItemsCount() || getDataType() != DATA_PROTOCOL) {
            return false;
        }
        int offset = getItemOffset(index);
        int fullyFits = getItemOffset(rowsBefore) - offset;
        return !(0 < index && 0 == offset);
    }

    boolean setProtocolPacket(ProtocolPacket packet) {
        return setProtocolPacket(packet, 0x00);
    }

    boolean getProtocolPacket(ProtocolPacket packet) {
        return getProtocolPacket(packet, 0x00);
    }

    /**
     * Returns a payload-relative byte offset. For raw and text this is the index itself while it
     * is below the count, otherwise 0. For int and float arrays it is index * 32 while index is
     * below count / 32; otherwise the index is clamped to that row count. For data objects it is
     * index * 12 while index < count / 12, otherwise 0, e.g. count 12 gives 0 for both index 0 and
     * index 1. Protocol packets and unknown types give 0, which is why callers treat a 0 offset at
     * a non-zero index as not found.
     */
    @SuppressWarnings("unused")
    int getItemOffset(int index) {
        int offsetStart = 0x0;
        int rowsCounted = 0;
        DataObjectArray data2 = new DataObjectArray();
        ProtocolPacket data = new ProtocolPacket();

        switch (getDataType()) {
            case DATA_ROW:
                if (index >= getCount()) {
                    offsetStart = 0;
                } else {
                    offsetStart = index;
                }
                return offsetStart;

            case DATA_TEXT:
                if (index >= getCount()) {
                    offsetStart = 0;
                } else {
                    int itemSize = 0x01;
                    offsetStart = index * itemSize;
                }
                return offsetStart;

            case DATA_INT_ARRAY:
                int itemSize = 0x20;
                int itemsRow = getCount() / itemSize;
                if (index >= itemsRow) {
                    index = itemsRow;
                } else {
                    offsetStart = index * itemSize;
                }
                rowsCounted = itemsRow;
                break;

            case DATA_FLOAT_ARRAY:
                itemSize = 0x20;
                itemsRow = getCount() / itemSize;
                if (index >= itemsRow) {
                    index = itemsRow;
                } else {
                    offsetStart = index * itemSize;
                }
                rowsCounted = itemsRow;
                break;

            case DATA_OBJECT:
                int pos = 0;
                int totalSize = DataObject.getTotalSize();
                if (totalSize > 0 && index < getCount() / totalSize) {
                    pos = index * totalSize;
                }
                offsetStart = pos;
                return offsetStart;

            case DATA_OBJECT_ARRAY:
                break;

            case DATA_PROTOCOL:
                offsetStart = 0;
                return offsetStart;

            default:
                return offsetStart;
        }
        // step over nested arrays while the row counter stays above the index
        int dataMaxSize = (int) getCount() - 0x4;
        while (offsetStart < dataMaxSize && data2.isDataObjectArray() && index < ++rowsCounted) {
            offsetStart += data2.getCount() + 0x4;
        }
        return offsetStart;
    }

    boolean isDataRaw() {
        return getDataType() == DATA_ROW;
    }

    boolean isDataText() {
        return getDataType() == DATA_TEXT;
    }

    boolean isDataIntArray() {
        return getDataType() == DATA_INT_ARRAY;
    }

    boolean isDataFloatArray() {
        return getDataType() == DATA_FLOAT_ARRAY;
    }

    boolean isDataDataObject() {
        return getDataType() == DATA_OBJECT;
    }

    boolean isDataDataObjectArray() {
        return getDataType() == DATA_OBJECT_ARRAY;
    }

    boolean isDataProtocolPacket() {
        return getDataType() == DATA_PROTOCOL;
    }

    boolean isDataRawWithID() {
        return getDataType() == DATA_ROW_WITH_ID;
    }

    /**
     * Returns the class constant rather than the stored magic; isMagicNumMatches is what checks
     * the stored value.
     */
    public int getMagicNum() {
        return MAGIC_NUM;
    }

}
