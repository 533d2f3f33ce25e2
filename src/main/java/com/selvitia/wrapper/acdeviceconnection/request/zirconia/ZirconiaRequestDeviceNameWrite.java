/*
 * Writes a device name into a row field. The name's UTF-8 bytes are placed after a four-byte
 * prefix whose third byte is the row index, wrapped with setRawDataWithID, and sent as a
 * device-row-field packet marked as a data update. Failures while building are kept in buildError
 * and surfaced by execute instead of escaping the constructor.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaRequestDeviceNameWrite extends ZirconiaRequest<Void> {
    /**
     * Set only when the constructor failed. In that case setData was never reached, and execute
     * returns this exception instead of sending.
     */
    private Exception buildError;

    public ZirconiaRequestDeviceNameWrite(String name, int rowIndex) {
        super(Void.class);
        DataObjectArray protocolDataObject;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        byte[] deviceNameByteArray;
        byte[] arrayForWriteRequest;
        // Any exception, such as a null name, skips setData and is reported by execute.
        try {
            deviceNameByteArray = name.getBytes("UTF-8");
            // Example: the name "Hall" gives 4 bytes, so the array is 8 bytes long. Bytes 0, 1 and
            // 3 stay 0, byte 2 holds the row index and bytes 4 to 7 hold the name.
            arrayForWriteRequest = new byte[deviceNameByteArray.length + 4];
            // The row index is truncated to one byte, so 257 is sent as 1.
            arrayForWriteRequest[2] = (byte) rowIndex;

            System.arraycopy(deviceNameByteArray, 0, arrayForWriteRequest,
                    4, deviceNameByteArray.length);

            protocolDataObject = new DataObjectArray();

            protocolDataObject.setRawDataWithID(arrayForWriteRequest, arrayForWriteRequest.length - 1);

            int packetSize = protocolDataObject.getBufferLength();

            protocolPacket = new ProtocolPacket();
            protocolPacket.setPayload(protocolDataObject.getBuffer(), packetSize - 3);
            protocolPacket.setTargetAddress(0);
            protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_DEVICE_ROW_FIELD.ordinal());
            protocolPacket.setComType(30);
            protocolPacket.markOperationTypeDataUpdate();
            protocolPacket.preparePacket();

            setData(prepareProtocolData(protocolPacket, requestPacketSequenceNumber));
        } catch (Exception e) {
            buildError = e;
        }
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        // The connection is checked first, so a missing connection is reported even when building
        // also failed.
        if (buildError != null) {
            return Observable.error(buildError);
        }
        return getConnection().writeRequest(getData());
    }

}
