/*
 * Reads a record over the connection using a header of two 36-byte ID strings and decodes its
 * first five bytes into a MomentoResponseSensorData. As a side effect it sets the shared Control
 * sync flag from byte 4.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import com.selvitia.wrapper.acdeviceconnection.connection.Control;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class MomentoRequestSensorDataRead extends CalimaRequest<MomentoResponseSensorData> {


    public MomentoRequestSensorDataRead() {
        super(MomentoResponseSensorData.class);

        // Unlike the writes, no zero int follows the two strings.
        ByteBuffer incomingBuffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        incomingBuffer.put("1a46a853-e5ed-4696-bac0-70e346884a26".getBytes()); // 36 bytes
        incomingBuffer.put("528b80e8-c47a-4c0a-bdf1-916a7748f412".getBytes()); // 36 bytes

        setData(incomingBuffer.array());
    }

    @Override
    public Observable<MomentoResponseSensorData> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().read(getData()).map(new Func1<byte[], MomentoResponseSensorData>() {
            @Override
            public MomentoResponseSensorData call(byte[] resultData) {

                // Absolute get(index) leaves the position alone, and byte order has no effect on
                // single bytes. A reply shorter than five bytes throws IndexOutOfBoundsException,
                // which map turns into onError.
                ByteBuffer resultBuffer = ByteBuffer.wrap(resultData).order(ByteOrder.LITTLE_ENDIAN);
                MomentoResponseSensorData response = new MomentoResponseSensorData();

                // The offsets differ from the field order: button is byte 0 and frequency is byte
                // 1.
                response.setbutton(resultBuffer.get(0));
                response.setfrequency(resultBuffer.get(1));
                response.settrigger(resultBuffer.get(2));
                response.settemperature(resultBuffer.get(3));
                response.setcalimaSync(resultBuffer.get(4));
                // Only exactly 0x01 sets the flag; 0x00, 0x02 or any other value clears it.
                if(resultBuffer.get(4)==0x01){
                    Control.getInstance().setIsCalimaSync(true);
                }else {
                    Control.getInstance().setIsCalimaSync(false);
                }
                return response;

            }
        });
    }
}
