/*
 * Packs firmware, hardware and Bluetooth version strings into a fixed 96-byte buffer and sends it
 * raw through write, without a ProtocolPacket. An overflow during packing is kept in a field and
 * reported from execute instead of being thrown by the constructor.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaRequestStringWrite extends ZirconiaRequest<Void> {
    private static final int FIRMWARE_STRING_MAX_SIZE = 20;
    /**
     * Holds the packing failure, or null when every string fit.
     */
    private BufferOverflowException overflow;
    public ZirconiaRequestStringWrite(String firmware, String hardwareVersion, String bluetoothVersion) {
        super(Void.class);
        // Only the Bluetooth string is cut to 20 characters; a null Bluetooth string throws here,
        // outside the try.
        if (bluetoothVersion.length()>FIRMWARE_STRING_MAX_SIZE){
            bluetoothVersion = bluetoothVersion.substring(0, FIRMWARE_STRING_MAX_SIZE);
        }
        // prepare data for transferring
        ByteBuffer buffer = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN);
        try {
            // Overflow happens past 96 bytes, e.g. 40 + 40 + 4 + 20 = 104; a failed put copies
            // nothing, and the zero-padded buffer is still stored.
            buffer.put(firmware.getBytes());
            buffer.put(hardwareVersion.getBytes());
            buffer.putInt(0);
            buffer.put(bluetoothVersion.getBytes());
        } catch (BufferOverflowException e){
            e.printStackTrace();
            overflow = e;
        }
        setData(buffer.array());
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null){
            return Observable.error(new Exception("Connection was null"));
        }
        // Checked after the connection, so a null connection is reported first.
        if (overflow != null){
            return Observable.error(overflow);
        }
        return getConnection().write(getData());
    }
}
