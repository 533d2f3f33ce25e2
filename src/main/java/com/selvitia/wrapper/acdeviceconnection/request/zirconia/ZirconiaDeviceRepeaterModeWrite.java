/*
 * Turns repeater mode on or off for one device. A 5-byte field record is wrapped by
 * DataObjectArray into a row-field ProtocolPacket marked as a data update, framed for address 0
 * and sent through writeRequest on execute.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaDeviceRepeaterModeWrite extends ZirconiaRequest<Void> {
    public ZirconiaDeviceRepeaterModeWrite(int deviceId, boolean isRepeaterEnabled) {
        super(Void.class);
        //repeater
        byte[] data = new byte[5];
        // Selector 0x04 is the same one the settings request uses, but here the packet is marked
        // as an update rather than a request.
        data[0] = (byte) 0x04;
        data[1] = 0x00;
        data[2] = (byte) deviceId;
        data[3] = 0x00;
        // The flag is sent as 1 or 0 in the value byte, and deviceId keeps only its low 8 bits in
        // byte 2.
        data[4] = (byte) (isRepeaterEnabled ? 1 : 0);

        DataObjectArray rawData = new DataObjectArray();
        rawData.setRawDataWithID(data, data.length - 1);
        int buflen = rawData.getBufferLength();
        ProtocolPacket pkt = new ProtocolPacket();
        pkt.setPayload(rawData.getBuffer(), buflen - 3);
        pkt.setTargetAddress(0x0000);
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_DEVICE_ROW_FIELD.ordinal());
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
