/*
 * Sends a hard-reset packet whose payload is a single two-byte constant. It uses setRawData with
 * the full buffer capacity rather than setRawDataWithID, and the packet type is
 * STD_TYPE_HARD_RESET, marked as a data update. Construction builds and fragments the frames, and
 * execute sends them over the connection.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaRequestHardResetWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestHardResetWrite() {
        super(Void.class);
        DataObjectArray protocolDataObject;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        ByteBuffer byteBuffer;
        byteBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian order puts the low byte first, so the array holds 0x52 and then 0x48.
        byteBuffer.putShort((short) 0x4852);

        protocolDataObject = new DataObjectArray();

        // capacity is 2 here, so the whole buffer is passed as raw data.
        protocolDataObject.setRawData(byteBuffer.array(), byteBuffer.capacity());
        int packetSize = protocolDataObject.getBufferLength();

        protocolPacket = new ProtocolPacket();
        protocolPacket.setTargetAddress(0);
        protocolPacket.setPayload(protocolDataObject.getBuffer(), packetSize - 3);
        protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_HARD_RESET.ordinal());
        protocolPacket.setComType(30);
        protocolPacket.markOperationTypeDataUpdate();
        protocolPacket.preparePacket();

        setData(prepareProtocolData(protocolPacket, requestPacketSequenceNumber));
    }

    @Override
    public Observable<Void> execute() {
        // A missing connection becomes an Observable error instead of an exception.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
