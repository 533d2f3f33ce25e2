/*
 * Asks one device for its settings. A 5-byte record with selector 0x04 and a zero value byte is
 * wrapped by DataObjectArray into a row-field ProtocolPacket marked as a data request, then framed
 * for address 0 and sent through writeRequest.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaDeviceSettingsRequestWrite extends ZirconiaRequest<Void> {

    public ZirconiaDeviceSettingsRequestWrite(int deviceId) {
        super(Void.class);
        //Request settings
        byte[] data = new byte[5];
        data[0] = (byte) 0x04;
        data[1] = 0x00;
        data[2] = (byte) deviceId;
        data[3] = 0x00;
        data[4] = 0x00;

        DataObjectArray rawData = new DataObjectArray();
        rawData.setRawDataWithID(data, data.length - 1);
        int buflen = rawData.getBufferLength();
        ProtocolPacket pkt = new ProtocolPacket();
        pkt.setPayload(rawData.getBuffer(), buflen - 3);
        pkt.setTargetAddress(0x0000);
        pkt.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_DEVICE_ROW_FIELD.ordinal());
        pkt.setComType(30);
        // These 5 bytes equal those of a repeater-mode write with false, so this request marking
        // is the only thing that tells the two packets apart.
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
