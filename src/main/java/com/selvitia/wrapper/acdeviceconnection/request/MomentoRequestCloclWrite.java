/*
 * Packs day, hour, minute and second into an 80-byte little-endian write after two 36-byte ID
 * strings and a zero int. On execute it sends the bytes over the connection.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class MomentoRequestCloclWrite extends CalimaRequest<CalimaResponseWrite> {


    public MomentoRequestCloclWrite(byte day, byte hour,byte minute,byte second) {
        super(CalimaResponseWrite.class);

        // 80 = 36 + 36 + 4 + 4 single bytes, so the buffer is filled exactly.
        ByteBuffer outgoingBuffer = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
        outgoingBuffer.put("75430500-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        // This second string is what differs between the write requests in this package.
        outgoingBuffer.put("7543050b-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        outgoingBuffer.putInt(0);                                    // 4 bytes
        outgoingBuffer.put(day);
        outgoingBuffer.put(hour);
        outgoingBuffer.put(minute);
        outgoingBuffer.put(second);

        setData(outgoingBuffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        // write emits Void, so the mapped CalimaResponseWrite carries no data and only signals
        // completion.
        return getConnection().write(getData()).map(new Func1<Void, CalimaResponseWrite>() {
            @Override
            public CalimaResponseWrite call(Void aVoid) {
                return new CalimaResponseWrite();
            }
        });

    }
}
