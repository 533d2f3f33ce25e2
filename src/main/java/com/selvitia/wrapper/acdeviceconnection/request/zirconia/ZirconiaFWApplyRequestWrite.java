/*
 * Builds a flash-software-update apply packet with no payload, marked as a data update and framed
 * for address 0. On execute it sends the packet through writeRequest, or returns an error
 * Observable when no connection exists.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaFWApplyRequestWrite extends ZirconiaRequest<Void> {
    public ZirconiaFWApplyRequestWrite() {
        super(Void.class);

        ProtocolPacket pkt = new ProtocolPacket();
        pkt.setTargetAddress(0x0000);
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_FLASH_SW_UPDATE_APPLY.ordinal());
        pkt.setComType(30);
        pkt.markOperationTypeDataUpdate();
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
