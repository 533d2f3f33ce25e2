/*
 * Builds a single-zone boost command once, in the constructor, and sends it on execute. A
 * UserSettings record with command type UCH_ZONE_BOOST, a 3600-second timeout, zero fan speed and
 * mode and the given zone is wrapped in a DataObjectArray. That array goes into a user-override
 * ProtocolPacket marked as a data request, which is fragmented into BLE frames with sequence
 * number 0.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.UserSettings;

import rx.Observable;

public class ZirconiaRequestBoostWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestBoostWrite(int zoneId) {
        super(Void.class);
        DataObjectArray payloadData;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        UserSettings userSetting = new UserSettings();
        userSetting.setTimeoutSec(3600);
        userSetting.setFanSpeed((byte) 0);
        userSetting.setFanMode((byte) 0);
        userSetting.setCommandType((byte) UCH_ZONE_BOOST);
        // The zone is cast to a byte, so only its low eight bits are sent: 260 becomes 4.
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
        // A missing connection is reported through the returned Observable rather than thrown, so
        // callers see it in their subscription like any write failure.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
