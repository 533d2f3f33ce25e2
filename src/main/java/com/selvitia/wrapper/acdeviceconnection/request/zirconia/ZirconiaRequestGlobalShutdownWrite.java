/*
 * Sends the same global pause command as the timed global pause, UCH_GLOBAL_PAUSE for zone 0xFF
 * with fan speed and mode 0, but with a timeout of -1 instead of a computed number of seconds. The
 * bytes are built in the constructor through UserSettings, DataObjectArray and a user-override
 * ProtocolPacket marked as a data request, then fragmented into BLE frames.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.UserSettings;

import rx.Observable;

public class ZirconiaRequestGlobalShutdownWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestGlobalShutdownWrite() {
        super(Void.class);
        DataObjectArray payloadData;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;

        UserSettings userSetting = new UserSettings();
        // -1 is the only setting that separates this request from ZirconiaRequestGlobalPauseWrite.
        // It is passed as is to setTimeoutSec.
        userSetting.setTimeoutSec(-1);
        userSetting.setFanSpeed((byte) 0);
        userSetting.setFanMode((byte) 0);
        userSetting.setCommandType((byte) UCH_GLOBAL_PAUSE);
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
        // The frames built in the constructor are sent unchanged, and a missing connection is
        // reported as an Observable error.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
