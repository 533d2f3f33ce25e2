/*
 * Writes a clock time as an 80-byte command: ids at 0 to 71, a zero format int, then weekday,
 * hour, minute and second as single bytes at 76 to 79. Execute sends it through the connection's
 * write and emits a new CalimaResponseWrite on success.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestClockWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestClockWrite(byte weekDay, byte hour, byte minute, byte second) {
        super(CalimaResponseWrite.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_AND_FORMAT_LENGTH + 4).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "6dec478e-ae0b-4186-9d82-13dda03c0682";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        //format
        buffer.putInt(0);

        //start putting data
        buffer.put(weekDay);
        // The byte order here must match the order CalimaRequestClockRead decodes: weekday, hour,
        // minute, second.
        buffer.put(hour);
        buffer.put(minute);
        buffer.put(second);

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // Without a connection, execute fails through the Observable and sends nothing.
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
