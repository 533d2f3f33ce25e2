/*
 * Packs automatic-mode settings behind the same two strings as SkyDeviceRequestAutomaticRead, in
 * the order that read decodes them; execute() sends the bytes and emits an empty
 * CalimaResponseWrite on success.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestAutomaticWrite extends CalimaRequest<CalimaResponseWrite> {

    public SkyDeviceRequestAutomaticWrite(byte automaticTimeActive, byte automaticHour, byte automaticTimeMin, short fanSpeed) {
        super(CalimaResponseWrite.class);

        // 8 * 5 + 44 = 84 bytes: 72 for the strings, four zero bytes from putInt(0), then an
        // 8-byte payload of which these fields fill 5, leaving 3 zero bytes; a larger payload
        // would throw BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(Byte.SIZE * 5 + 44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc05-2f33-11e7-93ae-92361f002671".getBytes());
        b.putInt(0);
        b.put(automaticTimeActive);
        b.put(automaticHour);
        b.put(automaticTimeMin);
        b.putShort(fanSpeed);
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
            // A missing connection yields an error Observable instead of a thrown exception, so
            // the failure arrives through onError.
            return Observable.error(new Exception("Connection was null"));
        }
    }
}
