/*
 * Packs the boost settings into an 81-byte write command: ids, a zero format int, then active at
 * 76, fan speed at 77 to 78 and time remaining at 79 to 80, all little-endian. On execute it
 * writes this through the connection and maps success to an empty CalimaResponseWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestBoostWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestBoostWrite(final byte active, short fanSpeed, short timeRemaining) {
        super(CalimaResponseWrite.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_AND_FORMAT_LENGTH + 5).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "118c949c-28c8-4139-b0b3-36657fd055a9";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        //format
        buffer.putInt(0);

        //start putting data
        buffer.put(active);
        // The shorts follow the active byte directly, with no padding; fan speed 1000 becomes
        // bytes E8 03.
        buffer.putShort(fanSpeed);
        buffer.putShort(timeRemaining);

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // A missing connection yields an error Observable rather than an exception.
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
