/*
 * Uses the same slot decoding and 28-read cycle as MomentoRequestSlotDataRead and shares its
 * Control counter. It keeps its own class-wide list of active slots and posts EventSlotDataUpdate2
 * when the cycle completes. It also prints each slot number and the running count to standard
 * output.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.connection.EventSlotDataUpdate2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;

public class MomentoRequestSlotDataRead2 extends CalimaRequest<MomentoResponseSlotData> {
    /**
     * Static, so all instances of this class share it. It is separate from
     * MomentoRequestSlotDataRead's list, though both are passed to the same Control setter.
     */
    private static ArrayList<MomentoResponseSlotData> activeSlots = new ArrayList<MomentoResponseSlotData>();
    /**
     * Reloaded from Control on each read, so only Control holds the count between reads.
     */
    int slotRead = 0;
    public MomentoRequestSlotDataRead2() {
        super(MomentoResponseSlotData.class);

        ByteBuffer incomingBuffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        incomingBuffer.put("75430500-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        incomingBuffer.put("75430508-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes

        setData(incomingBuffer.array());
    }

    @Override
    public Observable<MomentoResponseSlotData> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().read(getData()).map(new Func1<byte[], MomentoResponseSlotData>() {
            @Override
            public MomentoResponseSlotData call(byte[] resultData) {

                ByteBuffer resultBuffer = ByteBuffer.wrap(resultData).order(ByteOrder.LITTLE_ENDIAN);
                MomentoResponseSlotData response = new MomentoResponseSlotData();

                response.setSlotNum(resultBuffer.get(0));
                response.setActive(resultBuffer.get(1));
                response.setWeekdays(resultBuffer.get(2));
                response.setStrHour(resultBuffer.get(3));
                response.setStrMin(resultBuffer.get(4));
                response.setEndHour(resultBuffer.get(5));
                response.setEndMin(resultBuffer.get(6));

                // print adds no newline, so this text and the count printed below run together on
                // one output line.
                System.out.print("slt data "+resultBuffer.get(0));
                // Example: a count of 27 becomes 28, the event is posted and Control is reset to
                // 0. The next read starts again at 1 and clears the list.
                slotRead = Control.getInstance().getTotalSlotRead();
                slotRead++;
                // first slot of a new cycle: drop the entries from the previous cycle
                if(slotRead == 1) {
                    activeSlots.clear();
                }
                System.out.print("slotRead"+slotRead);

                Control.getInstance().setTotalSlotRead(slotRead);

                // all 28 slots read: notify and reset the counter
                if(slotRead >= 28) {

                    EventBus.getDefault().post(new EventSlotDataUpdate2("Working"));
                    Control.getInstance().setTotalSlotRead(0);

                }

                // This check runs after the post above, so on the 28th read the slot joins the
                // list after the event has gone out.
                if(resultBuffer.get(1)==0x01) {

                    activeSlots.add(response);
                    Control.getInstance().setActiveSlots(activeSlots);
                }



                return response;

            }
        });
    }
}
