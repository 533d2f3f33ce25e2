/*
 * Sets the zone of one device. A 5-byte field record with selector 0x01 is wrapped by
 * DataObjectArray into a row-field ProtocolPacket marked as a data update, framed for address 0
 * and sent through writeRequest on execute.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaDeviceZoneWrite extends ZirconiaRequest<Void> {

    public ZirconiaDeviceZoneWrite(int deviceId, int value) {
        super(Void.class);
        //zone
        byte[] data = new byte[5];
        data[0] = (byte) 0x01;
        data[1] = 0x00;
        data[2] = (byte) deviceId;
        data[3] = 0x00;
        // The value and deviceId casts keep only the low 8 bits, so zone 258 goes out as 2; the
        // remaining bytes stay zero.
        data[4] = (byte) value;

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
