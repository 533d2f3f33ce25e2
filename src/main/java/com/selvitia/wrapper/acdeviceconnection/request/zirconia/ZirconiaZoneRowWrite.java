/*
 * Builds a zone-view row packet that carries one byte and is marked as a data update, then stores
 * its bytes for sending. execute later writes those bytes over the connection the service set, or
 * returns an error Observable when none is set.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaZoneRowWrite extends ZirconiaRequest<Void> {
    public ZirconiaZoneRowWrite(int zoneId, int row) {
        super(Void.class);

        // Only the low 8 bits of row survive the cast, so row 300 is sent as 44.
        byte[] payload = new byte[]{(byte) row};

        ProtocolPacket protocolPacket = new ProtocolPacket();

        protocolPacket.setPayload(payload, payload.length);
        protocolPacket.setTargetAddress(0);
        protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_ZONE_VIEW_ROW.ordinal());
        protocolPacket.setComType(30);
        protocolPacket.markOperationTypeDataUpdate();
        protocolPacket.preparePacket();


        byte[] protocolData = prepareProtocolData(protocolPacket, zoneId);

        setData(protocolData);
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        } else {
            return getConnection().writeRequest(getData());
        }
    }
}
