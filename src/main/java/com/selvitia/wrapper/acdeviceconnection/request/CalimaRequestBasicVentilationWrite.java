/*
 * Encodes new weekdays and weekends values as a 78-byte write command: ids at 0 to 71, a zero
 * format int at 72 to 75, then the two payload bytes at 76 and 77. On execute it sends the command
 * through the connection's write and emits an empty CalimaResponseWrite once the write emits.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestBasicVentilationWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestBasicVentilationWrite(byte weekDays, byte weekEnds) {
        super(CalimaResponseWrite.class);

        //Series 0: Basic Ventilation
        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_AND_FORMAT_LENGTH + 2).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "faa49e09-a79c-4725-b197-bdc57c67dc32";
        // The id bytes must come first, and in this order, because the format int and payload are
        // written at the positions that follow.
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        //format
        buffer.putInt(0);

        //start putting data
        buffer.put(weekDays);
        // These two puts use exactly the +2 added to the allocation. Any extra put would overflow
        // the buffer.
        buffer.put(weekEnds);

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        // The write's Void item is replaced by a new CalimaResponseWrite. Errors from the write
        // pass through the map unchanged.
        return getConnection().write(getData()).map(new Func1<Void, CalimaResponseWrite>() {
            @Override
            public CalimaResponseWrite call(Void aVoid) {
                return new CalimaResponseWrite();
            }
        });
    }
}
