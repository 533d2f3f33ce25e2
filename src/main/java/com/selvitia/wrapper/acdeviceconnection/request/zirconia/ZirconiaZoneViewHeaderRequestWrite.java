/*
 * Builds a zone-view header packet with no payload, marked as a data request, and stores its bytes
 * in the constructor. execute writes those bytes over the connection the service set, or returns
 * an error Observable when no connection is set.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaZoneViewHeaderRequestWrite extends ZirconiaRequest<Void> {
    public ZirconiaZoneViewHeaderRequestWrite(int zoneId) {
        super(Void.class);

        ProtocolPacket protocolPacket = new ProtocolPacket();

        protocolPacket.setTargetAddress(0);
        protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_ZONE_VIEW_HEADER.ordinal());
        protocolPacket.setComType(30);
        protocolPacket.markOperationTypeDataRequest();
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
