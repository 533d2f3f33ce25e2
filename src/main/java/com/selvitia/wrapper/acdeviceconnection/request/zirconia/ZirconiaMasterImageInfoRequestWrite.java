/*
 * Requests master image information with a flash-software-update status packet that has no
 * payload, is marked as a data request and is framed for address 0. It is sent through
 * writeRequest, and a null connection gives an error Observable.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaMasterImageInfoRequestWrite extends ZirconiaRequest<Void> {

    public ZirconiaMasterImageInfoRequestWrite() {
        super(Void.class);

        ProtocolPacket pkt = new ProtocolPacket();
        pkt.setTargetAddress(0x0000);
        // With the status packet type, these bytes match a status request built by
        // ZirconiaFWUpdateStatusRequestWrite with true.
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_FLASH_SW_UPDATE_STATUS.ordinal());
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
