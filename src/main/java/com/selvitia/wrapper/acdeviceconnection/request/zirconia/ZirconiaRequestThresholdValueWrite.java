/*
 * Builds a zone-view update carrying a threshold for one zone, with a selector byte chosen by
 * isCO2, and sends it on execute. An eight-byte little-endian record passes through a
 * DataObjectArray into a ProtocolPacket marked as a data update.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaRequestThresholdValueWrite extends ZirconiaRequest<Void> {
    public ZirconiaRequestThresholdValueWrite(int zone, boolean isCO2, int threshold) {
        super(Void.class);
        // Byte 0 is 4 when isCO2 is true and 5 otherwise, byte 1 is zero, bytes 2-3 hold the zone
        // as a short, and bytes 4-7 hold the threshold as a float.
        ByteBuffer bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(isCO2 ? (byte) 4 : (byte) 5);
        bb.put((byte) 0);
        bb.putShort((short) zone);
        // The int widens to float, which loses precision above 2^24: 16777217 is stored as
        // 16777216.
        bb.putFloat(threshold);
        DataObjectArray dataObjectArray = new DataObjectArray();
        dataObjectArray.setRawDataWithID(bb.array(), bb.array().length - 1);
        DataObjectArray converterObject = dataObjectArray;
        int dataLen = converterObject.getBufferLength();
        ProtocolPacket packet = new ProtocolPacket();
        packet.setTargetAddress(0);
        packet.setPayload(converterObject.getBuffer(), dataLen - 3);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_REQUEST_ZONE_VIEW.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataUpdate();
        packet.preparePacket();
        setData(prepareProtocolData(packet,0));
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection()==null){
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}
