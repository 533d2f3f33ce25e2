/*
 * Cancels an override on one zone by sending command type UCH_CANCEL_CMD with zero fan speed and
 * mode and a 3600-second timeout. The frames are built entirely in the constructor: UserSettings,
 * then DataObjectArray, then a user-override ProtocolPacket marked as a data request, then
 * prepareProtocolData with sequence number 0. An exception during building propagates out of the
 * constructor, so any existing instance has already stored its frames.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.UserSettings;

import rx.Observable;

public class ZirconiaRequestCancelWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestCancelWrite(int zoneId) {
        super(Void.class);
        DataObjectArray payloadData;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        UserSettings userSetting = new UserSettings();
        userSetting.setTimeoutSec(3600);
        userSetting.setFanSpeed((byte) 0);
        userSetting.setFanMode((byte) 0);
        userSetting.setCommandType((byte) UCH_CANCEL_CMD);
        // Only the low byte of zoneId survives the cast, so 256 targets zone 0.
        userSetting.setZoneID((byte) zoneId);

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
        // The stored frames are written unchanged on every call, so executing twice sends the same
        // bytes twice.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
