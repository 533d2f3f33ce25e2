/*
 * Builds a flash-profile data request for one profile and slot, using a 5-byte little-endian
 * record that ends in a CRC, and sends it on execute.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaVentilationProfileSlotWrite extends ZirconiaRequest<Void> {

    public ZirconiaVentilationProfileSlotWrite(int vProfile, int slot) {
        super(Void.class);
        ProtocolPacket packet = new ProtocolPacket();
        // Bytes 0-1 hold the profile and bytes 2-3 the slot, each keeping only its low 16 bits, so
        // 70000 becomes 4464; byte 4 is the CRC of bytes 0-3.
        ByteBuffer bb = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) vProfile);
        bb.putShort((short) slot);
        byte crc = (byte) packet.crcCalc(bb.array(), 4);
        bb.put(crc);
        packet.setPayload(bb.array(), bb.capacity());
        packet.setTargetAddress(0);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_FLASH_PROFILE_PARAM.ordinal());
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
