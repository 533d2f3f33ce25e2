/*
 * Reads a fixed UUID-addressed characteristic and decodes a byte and two little-endian shorts into
 * a CalimaResponseTemperatureHeatDistributor. CalimaRequestTemperatureHeatDistributorWrite sends
 * the same three values to the same address.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("unused")
public class CalimaRequestTemperatureHeatDistributorRead extends CalimaRequest<CalimaResponseTemperatureHeatDistributor> {

    public CalimaRequestTemperatureHeatDistributorRead(){
        super(CalimaResponseTemperatureHeatDistributor.class);

        // The two 36-byte UUID strings fill the 72-byte buffer exactly.
        ByteBuffer b = ByteBuffer.allocate(18 * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("a22eae12-dba8-49f3-9c69-1721dcff1d96".getBytes());

        setData(b.array());
    }

    @Override
    public Observable<CalimaResponseTemperatureHeatDistributor> execute() {
        if(this.getConnection() == null){
            return Observable.error(new Exception("Connection was null"));
        }

        return this.getConnection().read(this.getData())
                .map(new Func1<byte[], CalimaResponseTemperatureHeatDistributor>() {
                    @Override
                    public CalimaResponseTemperatureHeatDistributor call(byte[] bytes) {

                        ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

                        CalimaResponseTemperatureHeatDistributor response = new CalimaResponseTemperatureHeatDistributor();

                        // The shorts start at the odd offsets 1 and 3, right after the single
                        // byte, so the reply needs at least 5 bytes. Example: 20, 0xE8, 0x03,
                        // 0xD0, 0x07 decode to a limit of 20, below 1000 and above 2000.
                        response.setTemperatureLimit(data.get(0));
                        response.setFanSpeedBelow(data.getShort(1));
                        response.setFanSpeedAbove(data.getShort(3));

                        return response;
                    }
                });
    }
}
