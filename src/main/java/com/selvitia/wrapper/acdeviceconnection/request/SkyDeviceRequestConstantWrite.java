/*
 * Builds the constant-operation write once in the constructor, reusing the strings from
 * SkyDeviceRequestConstantRead, and on execute() sends it and maps a finished write to a new,
 * empty CalimaResponseWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestConstantWrite extends CalimaRequest<CalimaResponseWrite> {

    public SkyDeviceRequestConstantWrite(byte constantOperationActive,short constantOperationFanSpeed) {
        super(CalimaResponseWrite.class);

        ByteBuffer b = ByteBuffer.allocate(Byte.SIZE * 5 + 44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc03-2f33-11e7-93ae-92361f002671".getBytes());
        b.putInt(0);
        b.put(constantOperationActive);
        // Only three payload bytes are used, at offsets 76 to 78; bytes 79 to 83 stay zero because
        // allocate zero-fills the array.
        b.putShort(constantOperationFanSpeed);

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
