/*
 * Writes one heating-level byte after the two ID strings and a zero int, and emits an empty
 * CalimaResponseWrite once the connection's write emits.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class MomentoResponseHeatLvlWrite extends CalimaRequest<CalimaResponseWrite> {

    public MomentoResponseHeatLvlWrite(byte heatingLevel) {
        super(CalimaResponseWrite.class);

        // 80 bytes hold 36 + 36 + 4 + 1 = 77 written bytes, so three zero bytes trail the level.
        ByteBuffer outgoingBuffer = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
        outgoingBuffer.put("75430500-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        outgoingBuffer.put("75430503-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        outgoingBuffer.putInt(0);                                    // 4 bytes
        outgoingBuffer.put(heatingLevel);

        setData(outgoingBuffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // Without a connection, the error is returned rather than thrown, so callers see it in
        // onError.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().write(getData()).map(new Func1<Void, CalimaResponseWrite>() {
            @Override
            public CalimaResponseWrite call(Void aVoid) {
                return new CalimaResponseWrite();
            }
        });

    }
}
