/*
 * Encodes boost settings into an 84-byte buffer headed by the strings of
 * SkyDeviceRequestBoostRead, in the order that read decodes them, and writes it through the
 * connection when executed.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestBoostWrite extends CalimaRequest<CalimaResponseWrite> {

    public SkyDeviceRequestBoostWrite(byte boostActive, short fanSpeed, short boostMin) {
        super(CalimaResponseWrite.class);

        ByteBuffer b = ByteBuffer.allocate(Byte.SIZE * 5 + 44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc07-2f33-11e7-93ae-92361f002671".getBytes());
        b.putInt(0);
        b.put(boostActive);
        b.putShort(fanSpeed);
        // The payload occupies bytes 76 to 80 (flag, then two shorts low byte first, so boostMin
        // 15 becomes 0F 00), and bytes 81 to 83 stay zero.
        b.putShort(boostMin);

        setData(b.array());
    }


    @Override
    public Observable<CalimaResponseWrite> execute() {
        if (getConnection() != null) {
            return getConnection().write(getData()).map(new Func1<Void, CalimaResponseWrite>() {
                @Override
                public CalimaResponseWrite call(Void aVoid) {
                    return new CalimaResponseWrite();
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}
