/*
 * Writes a byte and two shorts to the characteristic the matching read request uses, in the same
 * order the read decodes them.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("unused")
public class CalimaRequestTemperatureHeatDistributorWrite extends CalimaRequest<CalimaResponseWrite> {

    public CalimaRequestTemperatureHeatDistributorWrite(byte temperatureLimit, short fanSpeedBelow, short fanSpeedAbove) {
        super(CalimaResponseWrite.class);

        // 81 bytes = 36 + 36 UUID bytes, 4 zero bytes, 1 limit byte and two 2-byte shorts, so the
        // frame is exactly full.
        ByteBuffer b = ByteBuffer.allocate(20 * 4 + 1).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("a22eae12-dba8-49f3-9c69-1721dcff1d96".getBytes());

        b.putInt(0);
        b.put(temperatureLimit);
        // In little-endian order a fanSpeedBelow of 1000 is stored as 0xE8 then 0x03.
        b.putShort(fanSpeedBelow);
        b.putShort(fanSpeedAbove);



        setData(b.array());

    }

    @Override
    public Observable<CalimaResponseWrite> execute() {

        if(this.getConnection() == null){
            return Observable.error(new Exception("Connection was null"));
        }

        return this.getConnection().write(this.getData())
                .map(new Func1<Void, CalimaResponseWrite>() {
                    @Override
                    public CalimaResponseWrite call(Void aVoid) {
                        return new CalimaResponseWrite();
                    }
                });
    }
}
