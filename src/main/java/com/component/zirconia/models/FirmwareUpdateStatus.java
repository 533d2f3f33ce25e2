/*
 * Decodes a firmware-update status record from raw bytes into four ints in the constructor. It
 * offers getters only, so the values never change after construction.
 */
package com.component.zirconia.models;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class FirmwareUpdateStatus {
    private int lastErrorCode;

    private int currentState;

    private int currentBlockIndex;

    private int expectedBlockIndex;

    /**
     * bytes needs at least 10 entries or reading bytes[8] throws. The two indexes are
     * little-endian, so 05 00 00 00 gives 5. Bytes 8 and 9 are sign-extended, so 0xFF gives -1.
     * Entries past index 9 are ignored.
     */
    public FirmwareUpdateStatus(byte[] bytes) {
        currentBlockIndex = ByteBuffer.wrap(Arrays.copyOfRange(bytes, 0, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        expectedBlockIndex = ByteBuffer.wrap(Arrays.copyOfRange(bytes, 4, 8)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        lastErrorCode = (int)bytes[8];
        currentState = (int)bytes[9];
    }

    public int getCurrentBlockIndex() {
        return currentBlockIndex;
    }

    public int getExpectedBlockIndex() {
        return expectedBlockIndex;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public int getCurrentState() {
        return currentState;
    }
}
