/*
 * Sends a four-byte global data-field value chosen only by enable. Among the global data-field
 * writes here, this one alone marks its packet as a data request rather than a data update. The
 * frames are built and stored in the constructor, and execute writes them.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaRequestRemainingTimeWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestRemainingTimeWrite(boolean enable) {
        super(Void.class);
        DataObjectArray protocolDataObject;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;

        ByteBuffer byteBuffer;
        byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian: true stores 00 40 00 00 and false stores 01 40 00 00, so only the lowest
        // bit differs.
        byteBuffer.putInt(enable ? 0x00004000 : 0x00004001);

        protocolDataObject = new DataObjectArray();

        // For this four-byte array the length passed is 3.
        protocolDataObject.setRawDataWithID(byteBuffer.array(), byteBuffer.array().length - 1);
        int packetSize = protocolDataObject.getBufferLength();

        protocolPacket = new ProtocolPacket();
        protocolPacket.setTargetAddress(0);
        protocolPacket.setPayload(protocolDataObject.getBuffer(), packetSize - 3);
        protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_GLOBAL_DATA_FIELD.ordinal());
        protocolPacket.setComType(30);
        protocolPacket.markOperationTypeDataRequest();
        protocolPacket.preparePacket();

        setData(prepareProtocolData(protocolPacket, requestPacketSequenceNumber));
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null) {
            // A missing connection is reported as an Observable error rather than thrown.
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
