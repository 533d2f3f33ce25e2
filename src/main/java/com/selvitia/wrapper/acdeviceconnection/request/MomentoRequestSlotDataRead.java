/*
 * Reads one slot per execute and decodes its seven bytes into a MomentoResponseSlotData. Repeated
 * reads form a cycle of 28 that is counted in Control rather than in the request, so successive
 * instances continue the same count. Active slots collect in a class-wide list that is handed to
 * Control. When the count reaches 28, it is reset and an EventSlotDataUpdate is posted on the
 * default EventBus.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.connection.EventSlotDataUpdate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;

public class MomentoRequestSlotDataRead extends CalimaRequest<MomentoResponseSlotData> {
    /**
     * Static, so it is shared by every instance; it holds the active slots of the latest read
     * cycle.
     */
    private static ArrayList<MomentoResponseSlotData> activeSlots = new ArrayList<MomentoResponseSlotData>();
    /**
     * Working copy of the Control counter, reloaded on every read, so its own value carries
     * nothing from one read to the next.
     */
    int slotRead = 0;
    public MomentoRequestSlotDataRead() {
        super(MomentoResponseSlotData.class);

        ByteBuffer incomingBuffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        incomingBuffer.put("75430500-d8c7-11e6-88f3-8fb4792b4153".getBytes());
        incomingBuffer.put("75430508-d8c7-11e6-88f3-8fb4792b4153".getBytes());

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

                // Offsets 0 to 6 follow the order in which MomentoRequestSlotDataWrite puts its
                // fields after the header. A reply shorter than seven bytes makes get throw, and
                // subscribers receive that as onError.
                response.setSlotNum(resultBuffer.get(0));
                response.setActive(resultBuffer.get(1));
                response.setWeekdays(resultBuffer.get(2));
                response.setStrHour(resultBuffer.get(3));
                response.setStrMin(resultBuffer.get(4));
                response.setEndHour(resultBuffer.get(5));
                response.setEndMin(resultBuffer.get(6));

                // Example: a count of 0 becomes 1 and clears the list, while 27 becomes 28 and
                // triggers the reset below. If reads stop before 28, Control keeps the count and
                // the next read continues from it without clearing.
                slotRead = Control.getInstance().getTotalSlotRead();
                slotRead++;
                // first slot of a new cycle: drop the entries from the previous cycle
                if(slotRead == 1) {
                    activeSlots.clear();
                }

                Control.getInstance().setTotalSlotRead(slotRead);

                // Only an active byte of exactly 0x01 adds the slot; an inactive slot still counts
                // toward 28.
                if(resultBuffer.get(1)==0x01) {

                    activeSlots.add(response);
                    Control.getInstance().setActiveSlots(activeSlots);
                }

                // all 28 slots read: reset the counter and notify, once the last slot is in the list
                if(slotRead >= 28) {
                    Control.getInstance().setTotalSlotRead(0);
                    EventBus.getDefault().post(new EventSlotDataUpdate("Working"));
                }



                return response;

            }
        });
    }
}
