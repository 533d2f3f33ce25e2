/*
 * Sends a device-view-row update whose one-byte payload is the row number. The packet's own target
 * stays fixed at 0, and targetAddress is handed to prepareProtocolData instead.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaDeviceRowWrite extends ZirconiaRequest<Void> {

    public ZirconiaDeviceRowWrite(int targetAddress, int rowNumber) {
        super(Void.class);

        // The cast keeps only the low 8 bits, so row 256 is sent as 0, and the payload length is
        // always 1.
        byte[] data = {(byte) rowNumber};

        ProtocolPacket pkt = new ProtocolPacket();
        pkt.setPayload(data, data.length);
        pkt.setTargetAddress(0x0000);
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_DEVICE_VIEW_ROW.ordinal());
        pkt.setComType(30);
        pkt.markOperationTypeDataUpdate();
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
