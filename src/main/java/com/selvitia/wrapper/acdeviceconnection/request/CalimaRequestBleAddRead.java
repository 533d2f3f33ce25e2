/*
 * Sends a 72-byte read command made of the service and characteristic id bytes through the
 * connection's read. It wraps the entire reply, whatever its length, into a CalimaResponseBleAdd
 * as a raw byte array. Unlike the fixed-layout reads, no field is decoded here, so replies of any
 * size, including empty ones, parse without error.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestBleAddRead extends CalimaRequest<CalimaResponseBleAdd> {

    public CalimaRequestBleAddRead() {
        super(CalimaResponseBleAdd.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "e6834e4b-7b3a-48e6-91e4-f1d005f564d3";

        String characteristicId = "638ff62c-3823-4e0f-8179-1695c46ee8af";
        // The ids are written back to back with no separator. Two 36-character ids exactly fill
        // CALIMA_REQUEST_SERVICES_LENGTH.
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseBleAdd> execute() {
        // Without a connection, the Observable fails immediately instead of attempting the read.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return getConnection().read(getData()).map(new Func1<byte[], CalimaResponseBleAdd>() {
            @Override
            public CalimaResponseBleAdd call(byte[] bytes) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                // remaining equals the full reply length here, because the wrapped buffer starts
                // at position 0. A 3-byte reply gives a 3-byte copy.
                int length = buffer.remaining();
                byte[] timeRemaining = new byte[length];
                buffer.get(timeRemaining);
                CalimaResponseBleAdd response = new CalimaResponseBleAdd();

                //start parsing
                response.setTimeRemaining2(timeRemaining);

                return response;
            }
        });
    }
}
