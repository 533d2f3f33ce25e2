/*
 * Sends an eight-byte global data-field update made of two little-endian ints, both selected by
 * enable. setRawDataWithID wraps the bytes, and the ProtocolPacket is marked as a data update. The
 * constructor fragments it into BLE frames, and execute writes them.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaRequestResetTimerWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestResetTimerWrite(boolean enable) {
        super(Void.class);
        DataObjectArray protocolDataObject;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        ByteBuffer byteBuffer;
        byteBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // true gives bytes 00 80 00 00 and false gives 01 80 00 00.
        byteBuffer.putInt(enable ? 0x00008000 : 0x00008001);
        // Both words depend on the same flag, so the two halves of the payload always change
        // together.
        byteBuffer.putInt(enable ? 1182172290 : -2090237306);

        protocolDataObject = new DataObjectArray();

        protocolDataObject.setRawDataWithID(byteBuffer.array(), byteBuffer.array().length - 1);
        int packetSize = protocolDataObject.getBufferLength();

        protocolPacket = new ProtocolPacket();
        protocolPacket.setTargetAddress(0);
        protocolPacket.setPayload(protocolDataObject.getBuffer(), packetSize - 3);
        protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_GLOBAL_DATA_FIELD.ordinal());
        protocolPacket.setComType(30);
        protocolPacket.markOperationTypeDataUpdate();
        protocolPacket.preparePacket();

        setData(prepareProtocolData(protocolPacket, requestPacketSequenceNumber));
    }

    @Override
    public Observable<Void> execute() {
        // The stored frames are written as built, and a missing connection surfaces as an
        // Observable error.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
