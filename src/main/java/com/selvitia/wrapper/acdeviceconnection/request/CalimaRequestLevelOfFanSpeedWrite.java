/*
 * Encodes three fan-speed levels into an 82-byte write command: ids, a zero format int, then high,
 * medium and low shorts at 76, 78 and 80, little-endian. On execute it writes through the
 * connection and emits an empty CalimaResponseWrite once the write succeeds.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestLevelOfFanSpeedWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestLevelOfFanSpeedWrite(short fanSpeedHigh, short fanSpeedMedium, short fanSpeedLow) {
        super(CalimaResponseWrite.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_AND_FORMAT_LENGTH + 6).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "1488a757-35bc-4ec8-9a6b-9ecf1502778e";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        //format
        buffer.putInt(0);

        //start putting data
        buffer.putShort(fanSpeedHigh);
        // Order matters: it matches the high, medium, low layout that the read request decodes.
        // Six payload bytes match the +6 in the allocation.
        buffer.putShort(fanSpeedMedium);
        buffer.putShort(fanSpeedLow);

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // A missing connection ends in an error emission rather than an exception.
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
