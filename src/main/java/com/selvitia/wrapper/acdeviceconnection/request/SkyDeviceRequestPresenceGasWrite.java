/*
 * Encodes the four presence and gas values into an 84-byte write behind the strings used by
 * SkyDeviceRequestPresenceGasRead and sends it through the connection on execute().
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestPresenceGasWrite extends CalimaRequest<CalimaResponseWrite> {

    public SkyDeviceRequestPresenceGasWrite(byte presenceActive, byte presenceLvl,byte gasActive, byte gasLvl) {
        super(CalimaResponseWrite.class);

        ByteBuffer b = ByteBuffer.allocate(Byte.SIZE * 5 + 44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc02-2f33-11e7-93ae-92361f002671".getBytes());
        b.putInt(0);
        b.put(presenceActive);
        b.put(presenceLvl);
        b.put(gasActive);
        // The four bytes land at offsets 76 to 79, in the same order the read takes them from
        // offsets 0 to 3, leaving offsets 80 to 83 zero.
        b.put(gasLvl);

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
