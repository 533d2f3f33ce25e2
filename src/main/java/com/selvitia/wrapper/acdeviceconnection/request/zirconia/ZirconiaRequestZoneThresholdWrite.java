/*
 * Builds a zone-view data request for one zone, with a selector byte chosen by isCO2, and sends it
 * on execute. It uses the same four-byte header as the threshold update but carries no value. It
 * is marked as a data request rather than an update.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaRequestZoneThresholdWrite extends ZirconiaRequest<Void> {
    public ZirconiaRequestZoneThresholdWrite(int zone, boolean isCO2) {
        super(Void.class);
        // Byte 0 is 4 for CO2 and 5 otherwise, byte 1 is zero, and bytes 2-3 hold the zone as a
        // little-endian short, so zone 3 gives 03 00.
        ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(isCO2 ? (byte) 4 : (byte) 5);
        bb.put((byte) 0);
        bb.putShort((short) zone);
        DataObjectArray dataObjectArray = new DataObjectArray();
        dataObjectArray.setRawDataWithID(bb.array(), bb.array().length - 1);
        // converterObject is the same instance, not a copy.
        DataObjectArray converterObject = dataObjectArray;
        int dataLen = converterObject.getBufferLength();
        ProtocolPacket packet = new ProtocolPacket();
        packet.setTargetAddress(0);
        packet.setPayload(converterObject.getBuffer(), dataLen - 3);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_REQUEST_ZONE_VIEW.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataRequest();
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
