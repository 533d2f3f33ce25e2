/*
 * Builds a zone-view update carrying a zone id and a profile id, and sends it on execute. A
 * five-byte array is wrapped by a DataObjectArray and carried by a ProtocolPacket addressed to 0.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaVentilationProfileWrite extends ZirconiaRequest<Void> {
    public ZirconiaVentilationProfileWrite(int zoneId, int profileId) {
        super(Void.class);
        // Byte 0 is 1, byte 2 holds the zone id and byte 4 the profile id, each cut to its low 8
        // bits; bytes 1 and 3 stay zero.
        byte data[] = new byte[5];
        data[0] = 1;
        data[2] = (byte) zoneId;
        data[4] = (byte) profileId;
        DataObjectArray dataObjectArray = new DataObjectArray();
        dataObjectArray.setRawDataWithID(data, (data.length - 1));
        int dataLen = dataObjectArray.getBufferLength();
        ProtocolPacket packet = new ProtocolPacket();
        packet.setPayload(dataObjectArray.getBuffer(), dataLen - 3);
        packet.setTargetAddress(0);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_REQUEST_ZONE_VIEW.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataUpdate();
        packet.preparePacket();
        setData(prepareProtocolData(packet,0));
    }

    @Override
    public Observable<Void> execute() {
        // A null connection gives an error Observable.
        if (getConnection()==null){
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}
