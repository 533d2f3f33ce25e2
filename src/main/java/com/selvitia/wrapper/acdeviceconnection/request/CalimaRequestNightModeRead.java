/*
 * Reads the night-mode settings using a 72-byte id-only command. It decodes five single reply
 * bytes in order: active flag, start hour, start minute, end hour and end minute. At least five
 * bytes must arrive; a shorter reply makes the absolute get throw inside map, and subscribers see
 * that as onError.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestNightModeRead extends CalimaRequest<CalimaResponseNightMode> {

    public CalimaRequestNightModeRead() {
        super(CalimaResponseNightMode.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "b5836b55-57bd-433e-8480-46e4993c5ac0";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseNightMode> execute() {
        // The error is returned as an Observable, so callers handle a missing connection in the
        // same place as read failures.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return getConnection().read(getData()).map(new Func1<byte[], CalimaResponseNightMode>() {
            @Override
            public CalimaResponseNightMode call(byte[] bytes) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                CalimaResponseNightMode response = new CalimaResponseNightMode();

                //start parsing
                int parseIndex = 0;
                // Each post-increment advances one byte. Reply 01 16 00 06 1E gives active 1,
                // start 22:00 and end 06:30.
                response.setActive(buffer.get(parseIndex++));

                response.setStartHour(buffer.get(parseIndex++));

                response.setStartMinute(buffer.get(parseIndex++));

                response.setEndHour(buffer.get(parseIndex++));

                response.setEndMinute(buffer.get(parseIndex++));

                return response;
            }
        });
    }
}
