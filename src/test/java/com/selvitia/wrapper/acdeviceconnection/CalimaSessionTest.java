/*
 * Drives a CalimaDevice session against the simulated Calima fan from SimulatedFans. The session
 * connects, reads all params, then changes and saves them, and the test checks what the fan saw
 * written. The second test saves one fan speed straight after connect, with no prior read, and
 * shows that the speeds never set go out as zeros.
 */
package com.selvitia.wrapper.acdeviceconnection;

import static com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.component.svara.FreshApp;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalimaSessionTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @Test
    public void sessionConnectsRefreshesAndSavesChangedParams() {
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        SimFan fan = SimulatedFans.calima();
        fan.set(SimulatedFans.CALIMA_MODE, 3);
        CalimaDevice device = new CalimaDevice(RuntimeEnvironment.getApplication(), "scan", SimulatedFans.CALIMA_ADDRESS, 12345678);

        await(device.connect());
        // 12345678 is 0x00BC614E, so the pin characteristic receives it as the four little-endian
        // bytes 4e 61 bc 00.
        assertArrayEquals(new byte[]{0x4e, 0x61, (byte) 0xbc, 0x00}, fan.writes(SimFan.PIN).get(0));
        // Connect also writes the clock characteristic exactly once.
        assertEquals(1, fan.writes(SimulatedFans.CALIMA_CLOCK).size());

        await(device.updateParams());
        assertEquals(Integer.valueOf(3), device.getParam(CalimaDevice.Param.MODE.getName(), Integer.class));
        // "Bathroom" is the fan's own description, since this test never sets it.
        assertEquals("Bathroom", device.getParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), String.class));

        device.setParam(CalimaDevice.Param.MODE.getName(), 1);
        device.setParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), "Kitchen");
        await(device.programParams());
        assertEquals(1, fan.getInt(SimulatedFans.CALIMA_MODE));
        assertEquals("Kitchen", fan.getText(SimFan.FAN_DESCRIPTION));
    }

    @Test
    public void oneFanSpeedIsSavedBeforeAnyRefresh() {
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        SimFan fan = SimulatedFans.calima();
        CalimaDevice device = new CalimaDevice(RuntimeEnvironment.getApplication(), "scan", SimulatedFans.CALIMA_ADDRESS, 12345678);
        await(device.connect());

        device.setParam(CalimaDevice.Param.FAN_SPEED_LOW.getName(), (short) 900);
        await(device.programParams());
        // 900 is 0x0384, so bytes 4 and 5 hold 84 03 in little-endian order; the other speeds were
        // never read or set and go out as zeros.
        assertArrayEquals(new byte[]{0, 0, 0, 0, (byte) 0x84, 0x03}, fan.get(SimulatedFans.CALIMA_FAN_SPEEDS));
        // The cached value keeps the Short type it was set with.
        assertEquals(Short.valueOf((short) 900), device.getParam(CalimaDevice.Param.FAN_SPEED_LOW.getName()));
    }
}
