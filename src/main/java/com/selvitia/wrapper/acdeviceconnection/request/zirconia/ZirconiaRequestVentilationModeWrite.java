/*
 * Builds a user-override packet that sets fan mode, fan speed, timeout and zone, then sends it on
 * execute. A UserSettings structure holds the values and serializes them. A DataObjectArray wraps
 * those bytes, and a ProtocolPacket addressed to 0 carries them, marked as a data request.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.UserSettings;

import rx.Observable;

public class ZirconiaRequestVentilationModeWrite extends ZirconiaRequest<Void> {
    public ZirconiaRequestVentilationModeWrite(int modeID, int speed, int timeout, int zoneID) {
        super(Void.class);
        UserSettings usUserSettings = new UserSettings();
        usUserSettings.setTimeoutSec(timeout);
        // speed, modeID and zoneID are cast to byte and keep their low 8 bits, so 300 becomes 44
        // and 200 becomes -56.
        usUserSettings.setFanSpeed((byte) speed);
        usUserSettings.setFanMode((byte) modeID);
        // The command type is fixed at 0x05 for every instance.
        usUserSettings.setCommandType((byte) 0x05);
        usUserSettings.setZoneID((byte) zoneID);

        DataObjectArray dataObjectArray = new DataObjectArray();
        dataObjectArray.setRawData(usUserSettings.getBuffer(usUserSettings), usUserSettings.getSize());

        int dataLen = dataObjectArray.getBufferLength();
        ProtocolPacket packet = new ProtocolPacket();
        packet.setPayload(dataObjectArray.getBuffer(), dataLen - 3);
        packet.setTargetAddress(0);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_USER_OVERRIDE.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataRequest();
        packet.preparePacket();
        setData(prepareProtocolData(packet,0));
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection()==null){
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}
