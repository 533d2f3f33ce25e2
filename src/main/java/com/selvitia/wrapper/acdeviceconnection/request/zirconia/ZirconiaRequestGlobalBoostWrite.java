/*
 * Builds a boost command for all zones: zone 0xFF, fan speed 4, fan mode 1, command type
 * UCH_GLOBAL_BOOST and a timeout derived from the hour count. The settings pass through a
 * DataObjectArray into a user-override ProtocolPacket marked as a data request and are cut into
 * BLE frames during construction. execute just sends them.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.UserSettings;

import rx.Observable;

public class ZirconiaRequestGlobalBoostWrite extends ZirconiaRequest<Void> {

    public ZirconiaRequestGlobalBoostWrite(int hoursNumber) {
        super(Void.class);
        DataObjectArray payloadData;
        ProtocolPacket protocolPacket;
        int requestPacketSequenceNumber = 0;
        UserSettings userSetting = new UserSettings();
        // hoursNumber times 3600 is passed as the timeout in seconds, so 2 hours gives 7200. From
        // 596524 hours upward the product exceeds Integer.MAX_VALUE and wraps around.
        int minutes = hoursNumber * 3600;
        userSetting.setTimeoutSec(minutes);
        userSetting.setFanSpeed((byte) 4);
        userSetting.setFanMode((byte) 1);
        userSetting.setCommandType((byte) UCH_GLOBAL_BOOST);
        // 0xFF replaces a zone number here, as in the other global requests.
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
        // Errors are delivered through the Observable, so a missing connection and a failed write
        // reach the subscriber the same way.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }

}
