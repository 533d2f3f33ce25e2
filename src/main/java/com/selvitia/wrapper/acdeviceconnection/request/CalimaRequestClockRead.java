/*
 * Reads the device clock using a 72-byte id-only command. It maps the reply to a
 * CalimaResponseClock from four single bytes in the order weekday, hour, minute, second. A reply
 * shorter than four bytes makes the absolute get throw inside map, so subscribers see onError.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestClockRead extends CalimaRequest<CalimaResponseClock> {

    public CalimaRequestClockRead() {
        super(CalimaResponseClock.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "6dec478e-ae0b-4186-9d82-13dda03c0682";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseClock> execute() {
        // Returning Observable.error keeps the failure on the reactive path, so callers handle it
        // in their onError.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return getConnection().read(getData()).map(new Func1<byte[], CalimaResponseClock>() {
            @Override
            public CalimaResponseClock call(byte[] bytes) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                CalimaResponseClock response = new CalimaResponseClock();

                //start parsing
                int parseIndex = 0;
                // Each post-increment moves to the next byte. Reply 03 0E 1E 00 gives weekday 3,
                // hour 14, minute 30 and second 0.
                response.setWeekDay(buffer.get(parseIndex++));

                response.setHour(buffer.get(parseIndex++));

                response.setMinute(buffer.get(parseIndex++));

                response.setSecond(buffer.get(parseIndex++));

                return response;
            }
        });
    }
}
