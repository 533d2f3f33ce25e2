/*
 * Writes a caller-chosen integer to a caller-chosen characteristic as an 80-byte command: ids at 0
 * to 71, the caller's format int at 72 to 75, and the value int at 76 to 79, all little-endian.
 * Success is mapped to an empty CalimaResponseWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestIntegerWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestIntegerWrite(final String serviceId, final String characteristicId, int value, int format) {
        super(CalimaResponseWrite.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_AND_FORMAT_LENGTH + 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        //format
        buffer.putInt(format);

        // The value always takes four bytes, whatever the format says. For example, 300 is written
        // as 2C 01 00 00.
        buffer.putInt(value);
        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // A null connection produces an error Observable instead of a write.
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
