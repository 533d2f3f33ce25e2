/*
 * Builds a global-data-field update carrying a zone id and a screen style, stored at construction
 * and sent on execute. A five-byte array is wrapped by a DataObjectArray, which becomes the
 * payload of a ProtocolPacket addressed to 0.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaRequestSystemSettingsWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestSystemSettingsWrite(int zoneId, int screenStyle) {
        super(Void.class);
        // Index 0 holds screenStyle and index 4 holds zoneId, while indexes 1 to 3 stay zero; both
        // ints keep only their low 8 bits, so 260 becomes 4.
        byte data1[] = new byte[5];
        data1[0] = (byte) screenStyle;
        data1[4] = (byte) zoneId;
        DataObjectArray dataObjectArray = new DataObjectArray();
        dataObjectArray.setRawDataWithID(data1, data1.length - 1);
        int dataLen = dataObjectArray.getBufferLength();
        ProtocolPacket packet = new ProtocolPacket();
        packet.setPayload(dataObjectArray.getBuffer(), dataLen - 3);
        packet.setTargetAddress(0);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_GLOBAL_DATA_FIELD.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataUpdate();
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
