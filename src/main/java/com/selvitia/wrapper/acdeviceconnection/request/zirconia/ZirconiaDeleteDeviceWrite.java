/*
 * Builds a row-field data-update packet at construction, carrying a device id followed by a fixed
 * two-byte tail, and sends it with writeRequest on execute. The raw bytes pass through
 * DataObjectArray, whose buffer becomes the packet payload. ProtocolPacket is then configured,
 * prepared and framed by prepareProtocolData for address 0.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaDeleteDeviceWrite extends ZirconiaRequest<Void> {

    public ZirconiaDeleteDeviceWrite(int deviceId) {
        super(Void.class);
        //delete device info
        ByteBuffer byteBuffer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        // The buffer is little-endian, so deviceId fills bytes 0-3 low byte first, and the two
        // bytes that follow read as the short 0x1234.
        byteBuffer.putInt(deviceId);
        byteBuffer.put((byte) 0x34);
        byteBuffer.put((byte) 0x12);

        DataObjectArray rawData = new DataObjectArray();
        rawData.setRawDataWithID(byteBuffer.array(), byteBuffer.array().length - 1);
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
