/*
 * Runs a ZirconiaDevice session against the SimZirconiaMaster: reads of the zone header, a zone
 * row and a threshold, plus zone-name writes checked in the master's zone table. Parameters are
 * set by name with setParam before the command that uses them. Each readParam or updateParam
 * therefore takes its zone, row or flag from the values set just before it, and a wrong or missing
 * setParam changes what the command addresses.
 */
package com.selvitia.wrapper.acdeviceconnection;

import static com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.component.svara.FreshApp;
import com.selvitia.wrapper.acdeviceconnection.device.ZirconiaDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimZirconiaMaster;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.BufferOverflowException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZirconiaSessionTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @Test
    public void sessionReadsAndWritesThroughThePacketProtocol() {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        SimZirconiaMaster master = SimulatedFans.zirconia();
        ZirconiaDevice device = new ZirconiaDevice(RuntimeEnvironment.getApplication(), "id", SimulatedFans.ZIRCONIA_ADDRESS, SimulatedFans.STORED_PIN);
        await(device.connect());

        assertEquals(2, await(device.readParam(ZirconiaDevice.COMMAND_READ_ZONE_VIEW_HEADER))[0]);

        device.setParam(ZirconiaDevice.Param.ZONE_ID.getName(), 2);
        device.setParam(ZirconiaDevice.Param.ZONE_NAME.getName(), "Office");
        // The write goes to zone 2 because ZONE_ID was set to 2 just before; the master's zone 2
        // must then hold the new name.
        await(device.updateParam(ZirconiaDevice.COMMAND_CHANGE_ZONE_NAME));
        assertEquals("Office", master.zone(2).name);

        device.setParam(ZirconiaDevice.Param.ROW_ID.getName(), 1);
        // ROW_ID picks the row to read; the reply carries the zone id in byte 0 and the name in
        // the 16 bytes after it, trimmed before the comparison.
        byte[] row = await(device.readParam(ZirconiaDevice.COMMAND_READ_ZONE_INFORMATION));
        assertEquals(2, row[0]);
        assertEquals("Office", new String(Arrays.copyOfRange(row, 1, 17)).trim());

        device.setParam(ZirconiaDevice.Param.ZONE_ID.getName(), 1);
        device.setParam(ZirconiaDevice.Param.IS_HUMIDITY_VALUE.getName(), false);
        // The threshold under key 4 of zone 1 is set in the master and read back, with
        // IS_HUMIDITY_VALUE false, as a little-endian float at bytes 8 to 11 of the reply.
        master.zone(1).thresholds.put(4, 950f);
        byte[] threshold = await(device.readParam(ZirconiaDevice.COMMAND_READ_THRESHOLD));
        assertEquals(950f, java.nio.ByteBuffer.wrap(threshold, 8, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getFloat(), 0f);
    }

    @Test
    public void aZoneNameTooLongForItsPacketFailsTheWrite() {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        SimZirconiaMaster master = SimulatedFans.zirconia();
        ZirconiaDevice device = new ZirconiaDevice(RuntimeEnvironment.getApplication(), "id", SimulatedFans.ZIRCONIA_ADDRESS, SimulatedFans.STORED_PIN);
        await(device.connect());
        // The name is kept so the test can show that a failed write leaves the master's zone as it
        // was.
        String before = master.zone(2).name;

        // 16 characters, but 17 bytes in UTF-8: one more than the name field holds
        device.setParam(ZirconiaDevice.Param.ZONE_ID.getName(), 2);
        device.setParam(ZirconiaDevice.Param.ZONE_NAME.getName(), "Wohnzimmer Küche");
        // awaitError returns the update's error; a BufferOverflowException is expected because the
        // 17 bytes do not fit, and the name in the master stays unchanged.
        assertTrue(SimulatedFans.awaitError(device.updateParam(ZirconiaDevice.COMMAND_CHANGE_ZONE_NAME)) instanceof BufferOverflowException);
        assertEquals(before, master.zone(2).name);
    }
}
