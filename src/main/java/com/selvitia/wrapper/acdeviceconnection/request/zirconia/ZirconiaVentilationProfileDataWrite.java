/*
 * Serializes one ventilation profile row into a 13-byte little-endian record that ends in a CRC,
 * and sends it as a flash-profile update on execute. The same ProtocolPacket computes the CRC and
 * then carries the record, with no DataObjectArray wrapper.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.VentilationProfile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaVentilationProfileDataWrite extends ZirconiaRequest<Void> {
    public ZirconiaVentilationProfileDataWrite(VentilationProfile vProfile) {
        super(Void.class);
        ProtocolPacket packet = new ProtocolPacket();
        // Profile id and row id are shorts (bytes 0-3) and start time is an int (4-7). Day mask,
        // event mode, event value and event type take one byte each (8-11), and the CRC sits at
        // 12.
        ByteBuffer bb = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) vProfile.getProfileID());
        bb.putShort((short) vProfile.getRowID());
        bb.putInt(vProfile.getStartTime());
        bb.put((byte) vProfile.getDayBitMask());
        bb.put((byte) vProfile.getEventMode());
        bb.put((byte) vProfile.getEventValue());
        bb.put((byte) vProfile.getEventType());
        // The CRC covers only the 12 bytes written so far; byte 12 is still zero at this point.
        byte crc = (byte) packet.crcCalc(bb.array(), 12);
        bb.put(crc);
        packet.setPayload(bb.array(), bb.capacity());
        packet.setTargetAddress(0);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_FLASH_PROFILE_PARAM.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataUpdate();
        packet.preparePacket();
        setData(prepareProtocolData(packet, 0));
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}
