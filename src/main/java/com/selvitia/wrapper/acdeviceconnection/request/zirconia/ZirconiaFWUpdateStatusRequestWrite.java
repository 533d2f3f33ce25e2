/*
 * Builds a flash-software-update status packet with no payload, framed for address 0, that either
 * asks for the status or pushes an update. The packet is sent through writeRequest.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaFWUpdateStatusRequestWrite extends ZirconiaRequest<Void> {

    public ZirconiaFWUpdateStatusRequestWrite(boolean isRequest) {
        super(Void.class);

        ProtocolPacket pkt = new ProtocolPacket();
        pkt.setTargetAddress(0x0000);
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_FLASH_SW_UPDATE_STATUS.ordinal());
        pkt.setComType(30);
        // True marks a data request and false a data update; the request form makes the same calls
        // as ZirconiaMasterImageInfoRequestWrite.
        if (isRequest)
            pkt.markOperationTypeDataRequest();
        else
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
