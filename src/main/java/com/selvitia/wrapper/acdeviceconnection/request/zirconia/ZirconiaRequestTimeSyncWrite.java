/*
 * Builds a real-time data request at construction and sends it on execute through writeRequest.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaRequestTimeSyncWrite extends ZirconiaRequest<Void> {
    public ZirconiaRequestTimeSyncWrite() {
        super(Void.class);
        // A zero-filled 20-byte array is handed to setPayload with a length of 0.
        byte data[] = new byte[20];
        ProtocolPacket packet = new ProtocolPacket();
        packet.setPayload(data, 0);
        packet.setTargetAddress(0);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_REAL_TIME.ordinal());
        // 30 is the same value that sibling requests write as 0x1E.
        packet.setComType(30);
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
