/*
 * Requests the device-view header with a packet that has no payload. The packet target stays 0
 * while targetAddress is passed to prepareProtocolData; execute sends the framed bytes through
 * writeRequest, or returns an error Observable when no connection exists.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaDeviceViewHeaderRequestWrite extends ZirconiaRequest<Void> {

    public ZirconiaDeviceViewHeaderRequestWrite(int targetAddress) {
        super(Void.class);

        ProtocolPacket pkt = new ProtocolPacket();
        pkt.setTargetAddress(0x0000);
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_DEVICE_VIEW_HEADER.ordinal());
        pkt.setComType(30);
        pkt.markOperationTypeDataRequest();
        pkt.preparePacket();
        setData(prepareProtocolData(pkt, targetAddress));
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
