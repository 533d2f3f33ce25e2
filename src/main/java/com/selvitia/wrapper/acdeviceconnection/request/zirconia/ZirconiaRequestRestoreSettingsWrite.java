/*
 * Builds a fixed restore-defaults command once in the constructor and sends it on each execute
 * call. A two-byte constant is wrapped in a DataObjectArray and placed into a ProtocolPacket
 * addressed to 0. The packet is finalized by preparePacket and stored through setData; execute
 * only forwards those stored bytes to the connection.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaRequestRestoreSettingsWrite extends ZirconiaRequest<Void> {
    public ZirconiaRequestRestoreSettingsWrite() {
        super(Void.class);
        // Little-endian order writes the low byte 0x44 first, then 0x52.
        ByteBuffer byteBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort((short) 0x5244);
        DataObjectArray dataObjectArray = new DataObjectArray();
        dataObjectArray.setRawData(byteBuffer.array(), byteBuffer.capacity());
        int dataLen = dataObjectArray.getBufferLength();
        ProtocolPacket packet = new ProtocolPacket();
        packet.setTargetAddress(0);
        packet.setPayload(dataObjectArray.getBuffer(), dataLen - 3);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_RESTORE_DEFAULTS.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataUpdate();
        // Called after every field setter and before prepareProtocolData reads the packet.
        packet.preparePacket();
        setData(prepareProtocolData(packet, 0));
    }

    @Override
    public Observable<Void> execute() {
        // A missing connection is reported as an error Observable rather than a thrown exception.
        if (getConnection()==null){
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}
