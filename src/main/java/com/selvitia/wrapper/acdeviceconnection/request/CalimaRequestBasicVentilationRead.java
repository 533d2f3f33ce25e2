/*
 * Builds a 72-byte read command of service id bytes followed by characteristic id bytes. On
 * execute it hands this command to the connection's read and decodes the reply into a
 * CalimaResponseBasicVentilation. Byte 0 of the reply is the weekdays value and byte 1 the
 * weekends value.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestBasicVentilationRead extends CalimaRequest<CalimaResponseBasicVentilation> {

    public CalimaRequestBasicVentilationRead() {
        super(CalimaResponseBasicVentilation.class);

        //Series 0: Basic Ventilation
        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "faa49e09-a79c-4725-b197-bdc57c67dc32";
        // The two 36-character ids fill the 72 bytes exactly when each character encodes to one
        // byte. The buffer is never flipped because only its backing array is used.
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseBasicVentilation> execute() {
        // A missing connection is reported through the Observable's error path, not thrown to the
        // caller.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return getConnection().read(getData()).map(new Func1<byte[], CalimaResponseBasicVentilation>() {
            @Override
            public CalimaResponseBasicVentilation call(byte[] bytes) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                CalimaResponseBasicVentilation response = new CalimaResponseBasicVentilation();

                //start parsing
                int parseIndex = 0;
                // Absolute gets leave the buffer position unchanged. A reply shorter than 2 bytes
                // makes get throw, and map turns that into onError.
                response.setWeekDays(buffer.get(parseIndex++));

                response.setWeekEnds(buffer.get(parseIndex++));

                return response;
            }
        });
    }
}
