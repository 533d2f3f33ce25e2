/*
 * Writes night-mode settings as an 81-byte command: ids, a zero format int, then active, start
 * hour, start minute, end hour and end minute as single bytes at 76 to 80. Execute sends it
 * through the connection's write and maps success to a new CalimaResponseWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestNightModeWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestNightModeWrite(byte active, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        super(CalimaResponseWrite.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_AND_FORMAT_LENGTH + 5).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "b5836b55-57bd-433e-8480-46e4993c5ac0";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        //format
        buffer.putInt(0);

        //start putting data
        buffer.put(active);
        // The five payload bytes fill the +5 in the allocation exactly, in the same order the read
        // request parses them.
        buffer.put(startHour);
        buffer.put(startMinute);
        buffer.put(endHour);
        buffer.put(endMinute);

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // With no connection attached, the request fails through the Observable and nothing is
        // written.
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
