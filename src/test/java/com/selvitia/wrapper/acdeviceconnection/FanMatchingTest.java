/*
 * Runs the add-device flow against one simulated fan family per test. BluetoothDeviceApiAdapter
 * searches by serial or pin and reports through mCallback, and the BluetoothDevice it finds is
 * then read, renamed and saved. mFound and mNotFound are the only link between the asynchronous
 * callback and the asserts, so each test waits on them through SimulatedFans before going on.
 * Every test except the Momento one first sets the matching device-type flag in
 * SharedPreferencesManager.
 */
package com.selvitia.wrapper.acdeviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.component.svara.FreshApp;
import com.component.svara.api.BluetoothDevice;
import com.component.svara.api.BluetoothDeviceApiAdapter;
import com.component.svara.api.DeviceSearchCallback;
import com.component.svara.api.WrongSerialNumberException;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.sim.SimFan;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

/** Finding a fan by serial or pin and saving its name, as the add-device flow does. */
@RunWith(RobolectricTestRunner.class)
public class FanMatchingTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    /**
     * Set by onDeviceFound; it stays null if no match arrives.
     */
    private BluetoothDevice mFound;
    private boolean mNotFound;

    private final DeviceSearchCallback mCallback = new DeviceSearchCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device) {
            mFound = device;
        }

        @Override
        public void onDeviceNotFound() {
            mNotFound = true;
        }
    };

    private BluetoothDeviceApiAdapter adapter() {
        return BluetoothDeviceApiAdapter.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Waits for the match, reads the params, then saves a new description (and mode). */
    private void foundAndSaved(String address, String description, Integer mode) {
        // Waits until the search has called onDeviceFound, and fails if idleUntil gives up.
        assertTrue(SimulatedFans.idleUntil(() -> mFound != null));
        assertEquals(address, mFound.getDeviceInfo().getAddress());
        AtomicBoolean done = new AtomicBoolean();
        // readParams signals only through its callback, so done is polled; the read completes
        // before any setter runs.
        mFound.readParams(() -> done.set(true));
        assertTrue(SimulatedFans.idleUntil(done::get));
        mFound.setDescription(description);
        if (mode != null) mFound.setMode(mode);
        // done is reused here, so it must be cleared before the save, or the wait below would pass
        // at once.
        done.set(false);
        mFound.saveChanges(() -> done.set(true));
        assertTrue(SimulatedFans.idleUntil(done::get));
    }

    @Test
    public void calimaTypeFanIsFoundBySerialAndSaved() throws Exception {
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        SharedPreferencesManager.getInstance().setDeviceTypeCalima(true);
        adapter().connectToSvaraOrCalima(SimulatedFans.CALIMA_SERIAL, mCallback);

        foundAndSaved(SimulatedFans.CALIMA_ADDRESS, "Kitchen", 2);
        // The display name still reads "Bathroom", because the DeviceInfo taken at the match does
        // not follow the description saved on the fan.
        assertEquals("Bathroom", mFound.getDeviceInfo().getDisplayName());
        assertEquals(SimulatedFans.calima().getText(SimFan.FAN_DESCRIPTION), "Kitchen");
        assertEquals(2, SimulatedFans.calima().getInt(SimulatedFans.CALIMA_MODE));
    }

    @Test
    public void skyFanIsFoundByItsPinAndSaved() throws Exception {
        SimulatedFans.install(SimulatedFans.Family.SKY);
        SharedPreferencesManager.getInstance().setDeviceTypeSky(true);
        // The Sky fan is searched for by pin, not by serial.
        adapter().connectToSky("87654321", mCallback);

        foundAndSaved(SimulatedFans.SKY_ADDRESS, "Office", 1);
        // After the match, both the saved preference and the device hold SimulatedFans.STORED_PIN.
        assertEquals(SimulatedFans.STORED_PIN, (int) SharedPreferencesManager.getInstance().getPincode());
        assertEquals(SimulatedFans.STORED_PIN, mFound.getPin());
        assertEquals("Office", SimulatedFans.sky().getText(SimFan.FAN_DESCRIPTION));
        assertEquals(1, SimulatedFans.sky().getInt(SimulatedFans.SKY_MODE));
        // the humidity record starts with 01; the factory-settings flag is its own characteristic
        assertFalse(mFound.getFactorySettingsChanged());
    }

    @Test
    public void momentoIsFoundByItsPinAndSaved() throws Exception {
        SimulatedFans.install(SimulatedFans.Family.MOMENTO);
        adapter().connectToMomento("11223344", mCallback);

        foundAndSaved(SimulatedFans.MOMENTO_ADDRESS, "Hall", 1);
        assertEquals("Hall", SimulatedFans.momento().getText(SimFan.FAN_DESCRIPTION));
        assertEquals(1, SimulatedFans.momento().getInt(SimulatedFans.MOMENTO_MODE));
    }

    @Test
    public void zirconiaMasterIsFoundByItsPinAndNamed() throws Exception {
        SimulatedFans.install(SimulatedFans.Family.ZIRCONIA);
        SharedPreferencesManager.getInstance().setDeviceTypeZirconia(true);
        adapter().connectToZirconia("1", mCallback);

        // A null mode skips setMode, so only the description is saved.
        foundAndSaved(SimulatedFans.ZIRCONIA_ADDRESS, "Flat", null);
        assertEquals("Flat", SimulatedFans.zirconia().getText(SimFan.FAN_DESCRIPTION));
    }

    @Test
    public void wrongPinIsRefusedAndWrongSerialRejected() throws Exception {
        SimulatedFans.install(SimulatedFans.Family.CALIMA);
        SharedPreferencesManager.getInstance().setDeviceTypeCalima(true);
        // The serial is sent to the fan as its pin; this one is refused, so the search ends in
        // onDeviceNotFound.
        adapter().connectToSvaraOrCalima("87654321", mCallback);

        assertTrue(SimulatedFans.runClockUntil(() -> mNotFound));
        // No device may have been reported as found alongside the not-found report.
        assertFalse(mFound != null);
        byte[] tried = SimulatedFans.calima().writes(SimFan.PIN).get(0);
        // The first write to the pin characteristic, read as a little-endian int, is 87654321,
        // which shows the serial's digits went out as the pin.
        assertEquals(87654321, ByteBuffer.wrap(tried).order(ByteOrder.LITTLE_ENDIAN).getInt());

        try {
            adapter().connectToSvaraOrCalima("1234", mCallback);
            // An AssertionError is not a WrongSerialNumberException, so reaching this line fails
            // the test.
            throw new AssertionError("a 4-digit serial was taken");
        } catch (WrongSerialNumberException expected) {
            // rejected before any scan
        }
    }
}
