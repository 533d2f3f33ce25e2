/*
 * Sends a global data-field update carrying a filter maintenance setting. The five-byte payload is
 * a little-endian four-byte word chosen by enable, followed by the interval as one byte. It goes
 * through setRawDataWithID into a ProtocolPacket marked as a data update and is fragmented into
 * BLE frames in the constructor, so execute only writes the stored bytes.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaRequestFilterMaintenanceIntervalWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestFilterMaintenanceIntervalWrite(boolean enable, int interval) {
        super(Void.class);
        DataObjectArray protocolDataObject;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        ByteBuffer byteBuffer;
        byteBuffer = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        // With little-endian order, true writes bytes 00 00 00 00 and false writes 01 00 00 00.
        byteBuffer.putInt(enable ? 0x00000000 : 0x00000001);
        // Only the low byte of interval is kept: 30 stays 30, while 300 becomes 44.
        byteBuffer.put((byte) interval);

        protocolDataObject = new DataObjectArray();

        protocolDataObject.setRawDataWithID(byteBuffer.array(), byteBuffer.array().length - 1);
        int packetSize = protocolDataObject.getBufferLength();

        protocolPacket = new ProtocolPacket();
        protocolPacket.setTargetAddress(0);
        protocolPacket.setPayload(protocolDataObject.getBuffer(), packetSize - 3);
        protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_GLOBAL_DATA_FIELD.ordinal());
        protocolPacket.setComType(30);
        protocolPacket.markOperationTypeDataUpdate();
        protocolPacket.preparePacket();

        setData(prepareProtocolData(protocolPacket, requestPacketSequenceNumber));
    }

    @Override
    public Observable<Void> execute() {
        // Reported as an Observable error, not thrown, so the caller's subscription handles it.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
