/*
 * Builds a read request addressed by two fixed UUID strings and decodes the bytes read back into a
 * CalimaResponseSensorData. The constructor sets the address once. execute asks the connection to
 * read it and maps the reply through fixed little-endian offsets.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("unused")
public class CalimaRequestSensorDataRead extends CalimaRequest<CalimaResponseSensorData> {

    public CalimaRequestSensorDataRead(){
        super(CalimaResponseSensorData.class);

        // Each UUID string is 36 ASCII bytes, so 36 + 36 = 72 = 18 * 4 fills the buffer exactly.
        ByteBuffer b = ByteBuffer.allocate(18 * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("1a46a853-e5ed-4696-bac0-70e346884a26".getBytes());
        b.put("528b80e8-c47a-4c0a-bdf1-916a7748f412".getBytes());

        setData(b.array());
    }

    public Observable<CalimaResponseSensorData> execute(){

        if(this.getConnection() == null){
            return Observable.error(new Exception("Connection was null"));
        }

        return this.getConnection().read(this.getData())
                .map(new Func1<byte[], CalimaResponseSensorData>() {
                    @Override
                    public CalimaResponseSensorData call(byte[] bytes) {

                        ByteBuffer data = ByteBuffer.wrap(bytes)
                                .order(ByteOrder.LITTLE_ENDIAN);

                        CalimaResponseSensorData response = new CalimaResponseSensorData();

                        // The reply needs at least 10 bytes: shorts at offsets 0, 2, 4 and 6, then
                        // single bytes at 8 and 9. A shorter reply throws inside map and reaches
                        // the subscriber as onError. Example: bytes 0x2C 0x01 at offset 0 give a
                        // humidity of 300.
                        response.setHumidityLevel(data.getShort(0));
                        response.setTemperature(data.getShort(2));
                        response.setLightLevel(data.getShort(4));
                        response.setFanSpeed(data.getShort(6));
                        response.setCurrentTrigger(data.get(8));
                        response.setTbd(data.get(9));

                        return response;

                    }
                });
    }
}
