/*
 * Reads a numeric characteristic chosen by the caller's service and characteristic ids. The
 * reply's width decides how it is decoded: 1 byte as a signed byte, 2 bytes as a little-endian
 * short, anything else as a little-endian int from the first four bytes.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestIntegerRead extends CalimaRequest<Integer> {

    public CalimaRequestIntegerRead(final String serviceId, final String characteristicId) {
        super(Integer.class);

       // Ids whose bytes total more than 72 overflow the buffer and throw. Shorter ids leave the
       // remaining bytes zero.
       ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());
        setData(buffer.array());
    }

    @Override
    public Observable<Integer> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return getConnection().read(getData()).map(new Func1<byte[], Integer>() {
            @Override
            public Integer call(byte[] bytes) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

                // Bytes FF give -1 through sign extension. Bytes 34 12 give 4660.
                if (bytes.length == 1) {
                    return (int) buffer.get();
                } else if (bytes.length == 2) {
                    return (int) buffer.getShort();
                } else{
                    // Replies longer than four bytes have their extra bytes ignored. Replies of 0
                    // or 3 bytes make getInt throw, which map delivers as onError.
                    return buffer.getInt();
                }
            }
        });
    }
}
