/*
 * Builds a global-data request with a one-byte payload at construction and sends it on execute
 * through writeRequest.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaSystemSettingsRequestWrite extends ZirconiaRequest<Void> {

    public ZirconiaSystemSettingsRequestWrite() {
        super(Void.class);
        // The single payload byte is 1, and setPayload is given length 1 without a DataObjectArray
        // wrapper.
        byte data[] = new byte[1];
        data[0] = 1;
        ProtocolPacket packet = new ProtocolPacket();
        packet.setTargetAddress(0);
        packet.setPayload(data, 1);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_GLOBAL_DATA.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataRequest();
        packet.preparePacket();
        setData(prepareProtocolData(packet, 0));
    }

    @Override
    public Observable<Void> execute() {
        // A missing connection becomes an error Observable, not an exception.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}
