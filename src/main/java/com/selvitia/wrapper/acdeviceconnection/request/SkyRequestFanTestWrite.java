/*
 * Builds a fixed 84-byte fan test frame at construction. On execute it writes that frame over the
 * connection and turns each write completion into a fresh, empty CalimaResponseWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyRequestFanTestWrite extends CalimaRequest<CalimaResponseWrite> {

    public SkyRequestFanTestWrite(byte mode, short speed) {
        super(CalimaResponseWrite.class);
        // The two 36-character strings take 72 bytes in an ASCII-compatible default charset. The
        // little-endian int, the mode byte and the short bring the total to 79, so the last 5
        // bytes stay zero.
        ByteBuffer header = ByteBuffer.allocate(84).order(ByteOrder.LITTLE_ENDIAN);
        header.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        header.put("7c4adc08-2f33-11e7-93ae-92361f002671".getBytes());
        header.putInt(0);
        header.put(mode);
        header.putShort(speed);
        setData(header.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().write(getData())
                .map(new Func1<Void, CalimaResponseWrite>() {
                    @Override
                    public CalimaResponseWrite call(Void v) {
                        return new CalimaResponseWrite();
                    }
                });
    }

}
