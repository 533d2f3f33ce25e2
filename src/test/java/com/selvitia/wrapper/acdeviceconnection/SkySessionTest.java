/*
 * Runs SkyDevice sessions against the simulated Sky fan, where connect() installs that fan alone
 * and returns a connected device for each test. One test plants a boost record and reads it back
 * as typed params, then saves a new mode and a cleared boost flag. The other test silences the
 * sensor characteristic so that a refresh fails with a TimeoutException.
 */
package com.selvitia.wrapper.acdeviceconnection;

import static com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.component.svara.FreshApp;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class SkySessionTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    private SkyDevice connect() {
        SimulatedFans.install(SimulatedFans.Family.SKY);
        SkyDevice device = new SkyDevice(RuntimeEnvironment.getApplication(), "sky", SimulatedFans.SKY_ADDRESS, SimulatedFans.STORED_PIN);
        await(device.connect());
        return device;
    }

    @Test
    public void sessionConnectsRefreshesAndSavesChangedParams() {
        SkyDevice device = connect();
        SimFan fan = SimulatedFans.sky();
        // The boost record is the active flag 1, then 0xb8 and 0x0b, which read little-endian give
        // 0x0bb8 = 3000, then 20 and 0.
        fan.set(SimulatedFans.SKY_BOOST, 1, 0xb8, 0x0b, 20, 0);

        await(device.updateParams());
        assertEquals(Byte.valueOf((byte) 1), device.getParam(SkyDevice.Param.BOOST_ACTIVE.getName()));
        assertEquals(Short.valueOf((short) 3000), device.getParam(SkyDevice.Param.BOOST_FAN_SPEED.getName()));

        device.setParam(SkyDevice.Param.MODE.getName(), 2);
        device.setParam(SkyDevice.Param.BOOST_ACTIVE.getName(), (byte) 0);
        await(device.programParams());
        assertEquals(2, fan.getInt(SimulatedFans.SKY_MODE));
        // Only the flag changed: the speed bytes and the 20 are kept, and the record now goes out
        // as eight bytes padded with zeros.
        assertArrayEquals(new byte[]{0, (byte) 0xb8, 0x0b, 20, 0, 0, 0, 0}, fan.get(SimulatedFans.SKY_BOOST));
    }

    @Test
    public void refreshReportsAReadThatTimesOut() {
        SkyDevice device = connect();
        SimulatedFans.sky().silence(SimulatedFans.SENSOR);

        // awaitError yields the error the refresh ended with, and a silenced read surfaces as a
        // TimeoutException.
        assertTrue(SimulatedFans.awaitError(device.updateParams()) instanceof TimeoutException);
    }
}
