/*
 * Base for Zirconia write requests. Subclasses build a ProtocolPacket in their constructor, then
 * call prepareProtocolData to split it into 20-byte BLE frames and store the result with setData,
 * so execute only has to send bytes. Each frame starts with three header bytes (fragment position
 * and count, a CRC-8, the request sequence number) and carries up to 17 packet bytes.
 * displayResult is a debug aid that logs such a frame buffer as hex.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import android.util.Log;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataConversion;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.request.BaseRequest;

import java.nio.ByteBuffer;

public abstract class ZirconiaRequest<RESULT> extends BaseRequest<RESULT> {

    private static final String TAG = ZirconiaRequest.class.getSimpleName();

    protected static final int ZIRCONIA_REQUEST_SERVICES_AND_FORMAT_LENGTH = 76;

    protected static final int PRIMARY_COLOR = 0xFFFF00;
    protected static final int SECONDARY_COLOR = 0xFF00FF;
    protected static final int SYSTEM_ID = 0XFF;
    protected static final int IDENTIFY_TIME = 300;

    /**
     * Command-type codes for UserSettings.setCommandType. The subclasses here use 1, 2, 3, 4 and
     * 7.
     */
    protected static final int UCH_NO_TYPE = 0;
    protected static final int UCH_GLOBAL_BOOST = 1;
    protected static final int UCH_GLOBAL_PAUSE = 2;
    protected static final int UCH_ZONE_BOOST = 3;
    protected static final int UCH_ZONE_PAUSE = 4;
    protected static final int UCH_ZONE_SPEED_MODE = 5;
    protected static final int UCH_ZONE_VENT_PROFILE = 6;
    protected static final int UCH_CANCEL_CMD = 7;

    public ZirconiaRequest(Class<RESULT> responseClass) {
        super(responseClass);
    }

    /**
     * Expects a packet on which preparePacket has already run, because getPacketSize sets the
     * frame count. The returned array is the frame count times 20 bytes long.
     */
    protected byte[] prepareProtocolData(ProtocolPacket protocolPacket, int requestPacketSequenceNumber) {
        int BLE_PACKET_SIZE = 20;
        // each BLE packet carries a 3 byte header: fragment info, crc8 and sequence number
        int FRAGMENT_SIZE = BLE_PACKET_SIZE - 3;
        int protocolPacketSize = protocolPacket.getPacketSize();
        int numberOfPacketsToSent = 0;

        // Ceiling division by 17. A 40-byte packet steps 40, 23, 6, -11, giving 3 frames and a
        // 60-byte result. A size of 0 gives no frames and an empty array.
        while (protocolPacketSize > 0) {
            protocolPacketSize -= FRAGMENT_SIZE;
            ++numberOfPacketsToSent;
        }

        protocolPacket.startFragmentation();
        ByteBuffer bleRequestData = ByteBuffer.allocate(numberOfPacketsToSent * BLE_PACKET_SIZE);
        int packetIndex = 0;

        while (protocolPacket.getBufferFragment(FRAGMENT_SIZE) != null) {
            // Frame indexes start at 1, so the last frame's index equals numberOfPacketsToSent.
            ++packetIndex;

            byte[] bufferFragment = protocolPacket.getBufferFragment(FRAGMENT_SIZE);
            ByteBuffer bleRequestDataFragment = ByteBuffer.allocate(BLE_PACKET_SIZE);

            bleRequestDataFragment.put(bufferFragment);
            // The CRC is taken while the fragment bytes still sit at the start of the frame
            // buffer, before the header overwrites them.
            byte crc8 = DataConversion.getCrc8(bleRequestDataFragment, FRAGMENT_SIZE);
            int protocolFragment = DataConversion.makeFromTwoNibbles(packetIndex, numberOfPacketsToSent);
            // clear only rewinds the position to 0. The three header bytes plus 17 packet bytes
            // then refill all 20 bytes of the frame.
            bleRequestDataFragment.clear();
            bleRequestDataFragment.put((byte) protocolFragment);
            bleRequestDataFragment.put((byte) crc8);
            bleRequestDataFragment.put((byte) requestPacketSequenceNumber);
            bleRequestDataFragment.put(protocolPacket.getBuffer(FRAGMENT_SIZE));
            bleRequestData.put(bleRequestDataFragment.array());
        }

        return bleRequestData.array();
    }

    /**
     * Logs the bytes as lowercase hex, one 20-byte frame per line wrapped in angle brackets, with
     * bytes grouped in fours. A 40-byte buffer prints as two such lines. Any exception while
     * formatting is swallowed, so a logging failure does not reach the caller.
     */
    public void displayResult(byte[] requestData) {
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            sb.append("<");
            int size = 0;
            int BLE_PACKET_SIZE = 20;
            for (byte b : requestData) {
                sb.append(String.format("%02x", b));
                ++size;
                // The size check drops the space after the 20th byte, so the first closing bracket
                // follows the last hex pair directly.
                if (size % 4 == 0 && size != BLE_PACKET_SIZE) {
                    sb.append(" ");
                }

                if (size % BLE_PACKET_SIZE == 0) {
                    sb.append(">");
                    sb.append("\n");
                }

                // A new opening bracket is written only if more bytes follow, so the dump ends
                // right after the final closing bracket.
                if (size % BLE_PACKET_SIZE == 0 && size != requestData.length) {
                    sb.append("<");
                }
            }
            Log.d("#####", sb.toString());
        } catch (Exception e) {

        }
    }


}
