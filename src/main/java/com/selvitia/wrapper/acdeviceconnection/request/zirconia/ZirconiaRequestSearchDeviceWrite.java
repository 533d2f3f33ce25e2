/*
 * Builds an identify-device packet for a chosen device address at construction and sends it on
 * execute. A SearchDevice structure holds a fixed timeout, the start flag and two fixed colour
 * values. Its serialized bytes go into a DataObjectArray, then into a ProtocolPacket marked as a
 * data request.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.SearchDevice;

import rx.Observable;

public class ZirconiaRequestSearchDeviceWrite extends ZirconiaRequest<Void> {
    public ZirconiaRequestSearchDeviceWrite(int deviceId, boolean start, boolean stop) {
        super(Void.class);
        SearchDevice searchDevice = new SearchDevice();
        // 5*60 evaluates to 300 seconds.
        searchDevice.setTimeoutSec(5*60);
        searchDevice.setSearchStarted(start);
        searchDevice.setPrimaryColor(0X00FFFF00);
        searchDevice.setSecondaryColor(0X00FF00FF);
        DataObjectArray dataObjectArray = new DataObjectArray();
        dataObjectArray.setRawData(searchDevice.getBuffer(searchDevice), searchDevice.getSize());
        int dataLen = dataObjectArray.getBufferLength();
        ProtocolPacket packet = new ProtocolPacket();
        packet.setPayload(dataObjectArray.getBuffer(), dataLen - 3);
        // Most sibling requests target address 0; this one targets the caller's deviceId.
        packet.setTargetAddress(deviceId);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_IDENTIFY_DEVICE.ordinal());
        packet.setComType(0);
        packet.markOperationTypeDataRequest();
        packet.preparePacket();
        setData(prepareProtocolData(packet, 0));
    }

    @Override
    public Observable<Void> execute() {
        // Returns an error Observable instead of throwing when no connection is attached;
        // otherwise writeRequest sends the bytes fixed by the constructor.
        if (getConnection()==null){
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}
