/*
 * Writes the two pause values behind the strings shared with SkyDeviceRequestPauseRead and maps a
 * completed write to an empty CalimaResponseWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestPauseWrite extends CalimaRequest<CalimaResponseWrite> {

    public SkyDeviceRequestPauseWrite(byte pauseActive, byte pauseMin) {
        super(CalimaResponseWrite.class);

        ByteBuffer b = ByteBuffer.allocate(Byte.SIZE * 5 + 44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc06-2f33-11e7-93ae-92361f002671".getBytes());
        b.putInt(0);
        b.put(pauseActive);
        // Two payload bytes go at offsets 76 and 77, in the order the read decodes them; the
        // remaining six bytes of the 84-byte buffer stay zero.
        b.put(pauseMin);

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
