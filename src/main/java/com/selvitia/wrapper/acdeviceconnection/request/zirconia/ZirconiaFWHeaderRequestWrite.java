/*
 * Wraps caller-supplied firmware header bytes as the full payload of a flash-software-update
 * header packet marked as a data update. The packet is framed for address 0 and sent with
 * writeRequest.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaFWHeaderRequestWrite extends ZirconiaRequest<Void> {

    public ZirconiaFWHeaderRequestWrite(byte[] data) {
        super(Void.class);

        ProtocolPacket pkt = new ProtocolPacket();
        // The whole array becomes the payload, so a null array throws NullPointerException here,
        // at construction.
        pkt.setPayload(data, data.length);
        pkt.setTargetAddress(0x0000);
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_FLASH_SW_UPDATE_HEADER.ordinal());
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
