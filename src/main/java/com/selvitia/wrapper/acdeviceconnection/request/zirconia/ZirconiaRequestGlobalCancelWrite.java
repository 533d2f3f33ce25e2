/*
 * Cancels overrides for all zones by sending command type UCH_CANCEL_CMD with zone 0xFF, zero fan
 * speed and mode and a fixed timeout. The constructor takes no arguments, so every instance
 * carries identical frames. They are built through UserSettings, DataObjectArray and a
 * user-override ProtocolPacket marked as a data request, then fragmented with sequence number 0.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.UserSettings;

import rx.Observable;

public class ZirconiaRequestGlobalCancelWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestGlobalCancelWrite() {
        super(Void.class);
        DataObjectArray payloadData;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        UserSettings userSetting = new UserSettings();
        // Fixed at 1 * 3600 = 3600 seconds, the same timeout the single-zone requests use.
        int minutes = 1 * 3600;
        userSetting.setTimeoutSec(minutes);
        userSetting.setFanSpeed((byte) 0);
        userSetting.setFanMode((byte) 0);
        userSetting.setCommandType((byte) UCH_CANCEL_CMD);
        userSetting.setZoneID((byte) 0xFF);

        payloadData = new DataObjectArray();

        payloadData.setRawData(userSetting.getBuffer(userSetting), userSetting.getSize());
        int packetSize = payloadData.getBufferLength();

        protocolPacket = new ProtocolPacket();
        protocolPacket.setPayload(payloadData.getBuffer(), packetSize - 3);
        protocolPacket.setTargetAddress(0);
        protocolPacket.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_USER_OVERRIDE.ordinal());
        protocolPacket.setComType(30);
        protocolPacket.markOperationTypeDataRequest();
        protocolPacket.preparePacket();

        setData(prepareProtocolData(protocolPacket, requestPacketSequenceNumber));
    }

    @Override
    public Observable<Void> execute() {
        // Only the connection is checked here, because building either succeeded in the
        // constructor or threw from it.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
