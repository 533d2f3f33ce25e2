/*
 * Encodes humidity and presence settings into an 80-byte write command: ids, a zero format int,
 * then humidity active, humidity sensitivity, presence active and presence sensitivity as single
 * bytes at 76 to 79. On execute it writes this through the connection and emits an empty
 * CalimaResponseWrite on success.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestSensitivityWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestSensitivityWrite(byte humidityActive, byte humiditySensitivity, byte presenceActive, byte presenceSensitivity) {
        super(CalimaResponseWrite.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_AND_FORMAT_LENGTH + 4).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "e782e131-6ce1-4191-a8db-f4304d7610f1";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        //format
        buffer.putInt(0);

        //start putting data
        buffer.put(humidityActive);
        // These bytes keep the same order that the read request decodes. Four bytes match the +4
        // in the allocation.
        buffer.put(humiditySensitivity);
        buffer.put(presenceActive);
        buffer.put(presenceSensitivity);

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // An absent connection gives an error Observable rather than a thrown exception.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        // The write's Void emission is replaced by a fresh CalimaResponseWrite. Write errors pass
        // through map unchanged.
        return getConnection().write(getData()).map(new Func1<Void, CalimaResponseWrite>() {
            @Override
            public CalimaResponseWrite call(Void aVoid) {
                return new CalimaResponseWrite();
            }
        });
    }
}
