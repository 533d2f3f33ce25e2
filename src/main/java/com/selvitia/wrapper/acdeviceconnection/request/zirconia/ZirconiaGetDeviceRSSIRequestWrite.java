/*
 * Asks a device for its RSSI with a request packet that has no payload and is sent through
 * writeRequest on execute; a null connection yields an error Observable.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaGetDeviceRSSIRequestWrite extends ZirconiaRequest<Void> {

    public ZirconiaGetDeviceRSSIRequestWrite(int targetAddress) {
        super(Void.class);

        ProtocolPacket pkt = new ProtocolPacket();
        // Unlike the view-header and row writes, the address goes into the packet itself, and
        // prepareProtocolData gets 0.
        pkt.setTargetAddress(targetAddress);
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_DEV_RSSI.ordinal());
        pkt.setComType(30);
        pkt.markOperationTypeDataRequest();
        pkt.preparePacket();
        setData(prepareProtocolData(pkt, 0));
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
