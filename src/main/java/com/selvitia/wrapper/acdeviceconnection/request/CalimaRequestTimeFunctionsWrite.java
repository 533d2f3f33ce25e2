/*
 * Writes two byte values to the characteristic CalimaRequestTimeFunctionsRead reads, and reports
 * completion with an empty CalimaResponseWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("unused")
public class CalimaRequestTimeFunctionsWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestTimeFunctionsWrite(byte delayedStart, byte runningTime) {
        super(CalimaResponseWrite.class);

        // 78 bytes = 36 + 36 UUID bytes, 4 zero bytes and the two value bytes, so the buffer is
        // exactly full.
        ByteBuffer b = ByteBuffer.allocate(19 * 4 + 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("49c616de-02b1-4b67-b237-90f66793a6f2".getBytes());

        b.putInt(0);

        // delayedStart must come before runningTime, because the read side decodes byte 0 as
        // delayedStart and byte 1 as runningTime.
        b.put(delayedStart);
        b.put(runningTime);


        setData(b.array());
    }

    public Observable<CalimaResponseWrite> execute() {

        if (this.getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return this.getConnection().write(this.getData())
                .map(new Func1<Void, CalimaResponseWrite>() {
                    @Override
                    public CalimaResponseWrite call(Void aVoid) {
                        return new CalimaResponseWrite();
                    }
                });
    }
}
