/*
 * Builds the byte stream for one software-update data chunk sent over BLE. getBodyPackets packs a
 * 92-byte little-endian container and wraps it in a ProtocolPacket with the flash-update data type
 * and comm type 30. prepareBodyFragmentData then cuts the prepared packet into 17-byte pieces, and
 * each piece goes into a 20-byte frame that starts with an index/count byte, a CRC-8 byte and a
 * zero byte. The frames are concatenated into the result. getDeviceInfo separately cuts the 85
 * bytes that follow a 10-byte header out of a response.
 */
package com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class DataConversion {
    private static final int HEADER_LENGTH = 10;
    private static final int MAX_APP_DEVICE_INFO_SIZE = 85;
    private static final int SWUPDATE_CONTAINER_SIZE_BYTES = 92;
    private static final int SWUPDATE_FRAGMENT_SIZE_BYTES = 88;
    private static final int BLE_PACKAGE_SIZE = 20;

    /**
     * Computes a bitwise CRC-8 over the first data_size bytes, starting from 0. Bytes are read by
     * absolute index, so the buffer's position is left alone. After each left shift, 0x07 is XORed
     * in depending on bit 7.
     */
    public static byte getCrc8(ByteBuffer data, int data_size) {
        byte crc = 0;
        for (int i = 0; i < data_size; i++) {
            crc ^= data.get(i);
            for (byte j = 0; j < 8; j++) {
                crc <<= 1;
                if ((crc & 0x80) > 0)
                    crc ^= 0x07;
            }
        }
        return crc;
    }

    /**
     * Packs two 4-bit values into one byte value, e.g. upper 2 and lower 5 give 0x25. The inputs
     * are not masked, so values above 15 spill into other bits.
     */
    public static int makeFromTwoNibbles(int upper, int lower) {
        return upper << 4 | lower;
    }

    /**
     * resp must hold at least 95 bytes (a 10-byte header plus 85 bytes of info), or arraycopy
     * throws IndexOutOfBoundsException.
     */
    public static byte[] getDeviceInfo(byte[] resp) {
        byte[] deviceInfo = new byte[MAX_APP_DEVICE_INFO_SIZE];
        System.arraycopy(resp, HEADER_LENGTH, deviceInfo, 0, MAX_APP_DEVICE_INFO_SIZE);

        return deviceInfo;
    }

    public static byte[] getBodyPackets(byte[] data, int offset, int size) {
        // Little-endian, so size is written low byte first into bytes 0 to 3.
        ByteBuffer buffer = ByteBuffer.allocate(SWUPDATE_CONTAINER_SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        //Defines the offset in bytes of the data chunk of this fragment
        buffer.putInt(size);
        //Defines the index of the current data chunk
        buffer.put(3, (byte) offset);
        // The absolute put at index 3 does not move the position, so data follows the first four
        // bytes. At most 88 bytes fit before put throws BufferOverflowException.
        buffer.put(data);
        ProtocolPacket protocolPacket = new ProtocolPacket();
        protocolPacket.setPayload(buffer.array(), SWUPDATE_CONTAINER_SIZE_BYTES);
        protocolPacket.setTargetAddress((byte) 0x00);
        protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_FLASH_SW_UPDATE_DATA.ordinal());
        protocolPacket.setComType(30);
        protocolPacket.markOperationTypeDataUpdate();
        protocolPacket.preparePacket();
        List<byte[]> bytesList = prepareBodyFragmentData(protocolPacket);
        // Every frame is exactly 20 bytes, so the output length is 20 times the fragment count,
        // e.g. 6 frames give 120 bytes.
        ByteBuffer totalBytes = ByteBuffer.allocate(BLE_PACKAGE_SIZE * bytesList.size());
        for (byte[] array : bytesList) {
            totalBytes.put(array);
        }
        return totalBytes.array();
    }

    private static List<byte[]> prepareBodyFragmentData(ProtocolPacket packet) {
        // 17 content bytes plus 3 header bytes fill one 20-byte BLE frame.
        int maxSize = 17;

        //get packet size
        int packetSize = packet.getPacketSize();
        int numberOfFrages = 0;
        // Ceiling division by repeated subtraction: a 100-byte packet gives 6 fragments, and a
        // packet of size 0 gives 0.
        while (packetSize > 0) {
            packetSize -= maxSize;
            numberOfFrages++;
        }

        List<byte[]> fragmentedBuffers = new ArrayList<byte[]>();
        // Starts at -1 so the first fragment becomes 0 here and index 1 in the nibble byte.
        int fragmentCounter = -1;
        packet.startFragmentation();

        while (packet.getBufferFragment(maxSize) != null) {
            fragmentCounter++;
            byte[] returnBytes = packet.getBufferFragment(maxSize);
            ByteBuffer crcHolder = ByteBuffer.allocate(BLE_PACKAGE_SIZE);
            crcHolder.put(returnBytes);
            // The CRC covers the first 17 bytes of the frame; bytes the fragment does not fill
            // stay zero from allocate.
            int crcValue = getCrc8(crcHolder, maxSize);
            // E.g. the second of 6 fragments gives makeFromTwoNibbles(2, 6) = 0x26. Counts above
            // 15 do not fit a nibble.
            int indexcounter = makeFromTwoNibbles(fragmentCounter + 1, numberOfFrages);
            // fragment header: index/count nibbles, CRC, padding byte
            crcHolder.clear();
            crcHolder.put((byte) indexcounter);
            crcHolder.put((byte) crcValue);
            crcHolder.put((byte) 0);
            crcHolder.put(packet.getBuffer(maxSize));
            fragmentedBuffers.add(crcHolder.array());
        }
        return fragmentedBuffers;
    }

    /**
     * Hex-dumps each frame to logcat in angle brackets, adding a space after every 4 bytes counted
     * across all frames. Any exception while formatting is caught and dropped.
     */
    private static void displayResult(List<byte[]> bytesList) {
        try {
            int count = 0;
            StringBuilder builder = new StringBuilder();
            builder.append("\n\n");
            for (byte[] array : bytesList) {
                builder.append("<");
                for (byte singleByte : array) {
                    builder.append(String.format("%02x", (byte) singleByte));
                    count++;
                    if (count % 4 == 0) {
                        builder.append(" ");
                    }
                }
                builder.append(">");
                builder.append("\n");
            }
            Log.d("#####", builder.toString());
        } catch (Exception e) {
        }
    }
}
