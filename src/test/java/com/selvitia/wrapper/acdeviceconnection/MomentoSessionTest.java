/*
 * Runs MomentoDevice sessions against the simulated Momento fan. The first test plants two
 * schedule slots and reads params, using an EventBus subscriber to count Control's active slots at
 * the moment EventSlotDataUpdate is handled; it then saves the mode and heating level. The second
 * test writes a slot number, its active flag and one Calima-sync flag after connect alone, and
 * checks that the bytes the fan stores are zero in every field not set.
 */
package com.selvitia.wrapper.acdeviceconnection;

import static com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.component.svara.FreshApp;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.connection.EventSlotDataUpdate;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MomentoSessionTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    /** Counts the kept slots at the moment the end of a slot read is announced. */
    public static class SlotsAtUpdate {
        /**
         * A count of -1 means no EventSlotDataUpdate has arrived yet, and the test waits until it
         * is 0 or more.
         */
        int count = -1;

        @Subscribe
        public void onUpdate(EventSlotDataUpdate event) {
            // Reads the shared Control singleton, so the count is the slot list as it stands when
            // the event is handled.
            count = Control.getInstance().getActiveSlots().size();
        }
    }

    @Test
    public void sessionReadsTheScheduleAndSavesChangedParams() {
        SimulatedFans.install(SimulatedFans.Family.MOMENTO);
        SimFan fan = SimulatedFans.momento();
        // Plants slot 3 with the fields 1, 0x1f, 7, 30, 8, 15; the fifth value, 30, is what
        // getStrMin reports below.
        fan.setSlot(3, 1, 0x1f, 7, 30, 8, 15);
        // A second slot, 27, so the kept list should hold two slots.
        fan.setSlot(27, 1, 0x60, 18, 0, 19, 0);
        SlotsAtUpdate atUpdate = new SlotsAtUpdate();
        // The subscriber is registered before connect and removed once the count is seen.
        EventBus.getDefault().register(atUpdate);
        MomentoDevice device = new MomentoDevice(RuntimeEnvironment.getApplication(), "Pax Momento", SimulatedFans.MOMENTO_ADDRESS, SimulatedFans.STORED_PIN);
        await(device.connect());

        await(device.updateParams());
        SimulatedFans.idleUntil(() -> atUpdate.count >= 0);
        EventBus.getDefault().unregister(atUpdate);
        // the last slot is in the list before the end of the read is announced
        assertEquals(2, atUpdate.count);
        // Slot 3 comes first in the list, ahead of slot 27.
        assertEquals(3, Control.getInstance().getActiveSlots().get(0).getSlotNum());
        assertEquals(30, Control.getInstance().getActiveSlots().get(0).getStrMin());

        device.setParam(MomentoDevice.Param.MODE.getName(), 1);
        device.setParam(MomentoDevice.Param.HEATING_LEVEL.getName(), (byte) 3);
        await(device.programParams());
        assertEquals(1, fan.getInt(SimulatedFans.MOMENTO_MODE));
        assertEquals(3, fan.getInt(SimulatedFans.MOMENTO_HEAT));
    }

    @Test
    public void oneSlotFieldAndOneSyncFieldAreSavedWithTheOthersUnset() {
        SimulatedFans.install(SimulatedFans.Family.MOMENTO);
        SimFan fan = SimulatedFans.momento();
        MomentoDevice device = new MomentoDevice(RuntimeEnvironment.getApplication(), "Pax Momento", SimulatedFans.MOMENTO_ADDRESS, SimulatedFans.STORED_PIN);
        await(device.connect());

        device.setParam(MomentoDevice.Param.SLOT_DATA_SLOTNUM.getName(), (byte) 5);
        device.setParam(MomentoDevice.Param.SLOT_DATA_ACTIVE.getName(), (byte) 1);
        device.setParam(MomentoDevice.Param.CALIMA_SYNC_ACTIVATED.getName(), (byte) 1);
        await(device.programParams());
        // Slot 5 stores seven bytes: its number, the active flag, and five zeros for the fields
        // never set.
        assertArrayEquals(new byte[]{5, 1, 0, 0, 0, 0, 0}, fan.slot(5));
        // The sync characteristic holds 13 bytes, and only the flag set here is non-zero.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, fan.get(MomentoDevice.Param.CALIMA_SYNC_ACTIVATED.getCharacteristicUuid()));
    }
}
