/*
 * Builds a zone-name update whose payload is a four-byte header followed by the UTF-8 name, then
 * sends it on execute. Any exception while building is stored rather than thrown, so a failing
 * name surfaces from execute as an error Observable.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaRequestZoneNameWrite extends ZirconiaRequest<Void> {
    /**
     * Non-null only when construction failed, in which case setData is never reached.
     */
    private Exception buildError;
    public ZirconiaRequestZoneNameWrite(int zoneId, String name) {
        super(Void.class);
        try {
            byte byteData[] = name.getBytes("UTF-8");
            // The header is zero except byte 2, which holds the zone id's low 8 bits; a name such
            // as "é" encodes to 2 bytes, giving a 6-byte array.
            byte data[] = new byte[4 + byteData.length];
            data[2] = (byte) zoneId;
            System.arraycopy(byteData, 0, data, 4, byteData.length);
            DataObjectArray dataObjectArray = new DataObjectArray();
            dataObjectArray.setRawDataWithID(data, (data.length - 1));
            int dataLen = dataObjectArray.getBufferLength();
            ProtocolPacket packet = new ProtocolPacket();
            // The full getBufferLength is passed here, not the minus-3 length used by similar
            // requests.
            packet.setPayload(dataObjectArray.getBuffer(), dataLen);
            packet.setTargetAddress(0);
            packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_REQUEST_ZONE_VIEW.ordinal());
            packet.setComType(0x1E);
            packet.markOperationTypeDataUpdate();
            packet.preparePacket();
            setData(prepareProtocolData(packet,0));
        }catch (Exception ex){
            buildError = ex;
        }
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection()==null){
            return Observable.error(new Exception("Connection was null"));
        }
        // The connection check runs first, so a null connection is reported even when building
        // also failed.
        if (buildError != null){
            return Observable.error(buildError);
        }
        return getConnection().writeRequest(getData());
    }
}
