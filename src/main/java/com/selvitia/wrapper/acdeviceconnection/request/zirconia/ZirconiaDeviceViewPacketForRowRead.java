/*
 * Reads one response from the connection and turns it into a ZirconiaResponse holding the ack byte
 * and the raw bytes. When the CRC byte at index 1 does not match, the mapper emits null instead of
 * a response.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataConversion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;

public class ZirconiaDeviceViewPacketForRowRead extends ZirconiaRequest<ZirconiaResponse> {
    public ZirconiaDeviceViewPacketForRowRead() {
        super(ZirconiaResponse.class);
    }

    @Override
    public Observable<ZirconiaResponse> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().readRequest()
                .map(bytes -> {
                    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    ZirconiaResponse response = new ZirconiaResponse();
                    response.setAck(buffer.get(0));
                    // ByteBuffer.wrap shares its array, so the response keeps the very bytes the
                    // read produced.
                    response.setBuffer(buffer.array());
                    byte crc = buffer.get(1);
                    // The CRC is taken over a zero-padded 17-byte copy; a read longer than 17
                    // bytes makes put throw BufferOverflowException.
                    buffer = ByteBuffer.allocate(17);
                    buffer.put(response.getBuffer());
                    if (crc != DataConversion.getCrc8(buffer, 17)) {
                        return null;
                    }
                    return response;
                });
    }

}
