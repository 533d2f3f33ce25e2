/*
 * Pauses all zones for a given number of hours by sending command type UCH_GLOBAL_PAUSE with zone
 * 0xFF and fan speed and mode 0. The constructor turns the hours into seconds, packs the settings
 * into a user-override ProtocolPacket marked as a data request, and stores the resulting BLE
 * frames. execute writes those frames over the current connection.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.UserSettings;

import rx.Observable;

public class ZirconiaRequestGlobalPauseWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestGlobalPauseWrite(int hoursNumber) {
        super(Void.class);
        DataObjectArray payloadData;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        UserSettings userSetting = new UserSettings();
        // The hour count is multiplied by 3600 and used as seconds: 1 hour gives 3600. Zero gives
        // a timeout of 0, and a negative count is passed on as a negative timeout.
        int minutes = hoursNumber * 3600;
        userSetting.setTimeoutSec(minutes);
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
        // No connection yields an Observable error, so the call itself does not throw.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
